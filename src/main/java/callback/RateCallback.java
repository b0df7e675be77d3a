/*
 * An implementer must supply both methods, even if it needs only one answer.
 */
package callback;

/**
 * Callbacks of AppUtils.showRateDialog: the positive answer, and the dialog going away.
 */
public interface RateCallback {
    void onAccepted();

    void onDismissed();
}
