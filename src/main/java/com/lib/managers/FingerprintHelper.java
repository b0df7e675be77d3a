/*
 * Drives one FingerprintManager authentication at a time. startListening opens it with a fresh
 * CancellationSignal and shows the hint, the system then calls the overridden callbacks, and
 * stopListening cancels it. A passing failure shows a message that a delayed main-thread runnable
 * swaps back to the hint, while a hard error keeps its message and tells the listener. Instances
 * come only from the nested builder.
 */
package com.lib.managers;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.w4b.R;

/**
 * Fingerprint unlock for API 23 to 29 through {@link FingerprintManager}. While listening, the
 * given icon and text show the sensor state; a match or an error goes to the listener.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * How long a "not recognized" message stays before the hint returns, in milliseconds.
     */
    public static final long ERROR_TIMEOUT = 1600;

    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView statusView;
    private final FingerprintListener listener;
    /**
     * Runs resetStatus on the main thread, where the views must be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a session started here has not been stopped.
     */
    private CancellationSignal cancellationSignal;

    /**
     * One shared instance, so removeCallbacks can cancel a pending reset before a new one is
     * posted.
     */
    private final Runnable resetStatus = new Runnable() {
        @Override
        public void run() {
            icon.setImageResource(R.drawable.touch_id_icon);
            statusView.setText(R.string.fingerprint_hint);
        }
    };

    private FingerprintHelper(FingerprintManager fingerprintManager, ImageView icon, TextView statusView,
                              FingerprintListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusView = statusView;
        this.listener = listener;
    }

    /**
     * True when a sensor is present and at least one fingerprint is enrolled.
     */
    public boolean isAvailable() {
        // A null manager counts as unavailable.
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening() {
        // Without a sensor or an enrolled finger nothing starts, and the views keep their current
        // text.
        if (!isAvailable()) {
            return;
        }
        // Each session gets its own signal, because a cancelled CancellationSignal stays
        // cancelled.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
        // A reset still pending from an earlier error is dropped, and the hint is shown at once.
        handler.removeCallbacks(resetStatus);
        resetStatus.run();
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so that a second call does nothing.
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancelling (stopListening) also ends here; that is not a read error.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return;
        }
        // The sensor has stopped, so the message stays.
        showError(errString, false);
        // The message is set before the listener runs, so the listener can replace it.
        listener.onFingerprintReadError();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages report a poor read; the sensor keeps listening, so the hint returns after
        // the timeout.
        showError(helpString, true);
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that did not match; the sensor keeps listening, so the hint returns after the
        // timeout.
        showError(statusView.getResources().getString(R.string.fingerprint_not_recognized), true);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // A pending reset is dropped, so the hint does not replace the success text.
        handler.removeCallbacks(resetStatus);
        statusView.setText(R.string.fingerprint_success);
        listener.onFingerprintSuccess();
    }

    /**
     * With resetLater the hint returns after {@link #ERROR_TIMEOUT}, while the sensor still listens.
     */
    private void showError(CharSequence error, boolean resetLater) {
        icon.setImageResource(android.R.drawable.ic_dialog_alert);
        statusView.setText(error);
        // Dropping an earlier reset restarts the timer. Example: errors at 0 ms and 1000 ms bring
        // the hint back at 2600 ms, not at 1600 ms.
        handler.removeCallbacks(resetStatus);
        if (resetLater) {
            handler.postDelayed(resetStatus, ERROR_TIMEOUT);
        }
    }

    /**
     * Answers of the sensor.
     */
    public interface FingerprintListener {
        void onFingerprintSuccess();

        void onFingerprintReadError();
    }

    /**
     * Builds a helper on a {@link FingerprintManager}.
     */
    public static class FingerprintHelperBuilder {

        private final FingerprintManager fingerprintManager;

        public FingerprintHelperBuilder(FingerprintManager fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        /**
         * Each build makes a new helper on the same manager, with its own views, listener and
         * signal.
         */
        public FingerprintHelper build(ImageView icon, TextView statusView, FingerprintListener listener) {
            return new FingerprintHelper(fingerprintManager, icon, statusView, listener);
        }
    }
}
