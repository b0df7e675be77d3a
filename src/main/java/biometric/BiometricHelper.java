/*
 * Asks androidx BiometricManager whether weak-class biometric authentication can run now, using
 * the application context.
 */
package biometric;

import android.content.Context;

import androidx.biometric.BiometricManager;

/**
 * Tells whether the device can use biometrics for the fingerprint setting.
 */
public class BiometricHelper {

    private final Context context;

    private BiometricHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The helper keeps no state of its own, so each call gets one bound to the given context's
     * application.
     */
    public static BiometricHelper getInstance(Context context) {
        return new BiometricHelper(context);
    }

    /**
     * True when biometric hardware is present, available and enrolled.
     */
    public boolean isAvailable() {
        // Any other answer, such as no hardware, hardware unavailable or nothing enrolled, gives
        // false.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
