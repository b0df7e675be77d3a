package callbacks;

/**
 * Lock toggle of a chat row. isLocked is the state the chat had before the tap.
 */
public interface LockCallback {
    void onLockToggled(boolean isLocked, int position);
}
