/*
 * Has one method without arguments, so a lambda can implement it.
 */
package callback;

/**
 * Callback of the lock overlay: called when the install button of its promo card is tapped.
 */
public interface ActionCallback {
    void onAction();
}
