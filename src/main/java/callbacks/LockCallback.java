/*
 * Position is the row's index in the list of the ChatAdapter that reports it.
 */
package callbacks;

/**
 * Lock toggle of a chat row. wasLocked is the state the chat had before the tap.
 */
public interface LockCallback {
    void onLockToggled(boolean wasLocked, int position);
}
