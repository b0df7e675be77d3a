package manager;

import android.content.SharedPreferences;

import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

/**
 * The one PIN store of the app. The PIN is kept as plain text in the main preferences under
 * "passCode", where the recovery e-mail reads it, so a PIN set on any screen unlocks all of them.
 */
public class PinStore {

    public static final String KEY_PIN = "passCode";

    private boolean pinEnabled = true;

    private SharedPreferences getPreferences() {
        return UILApplication.getInstance().getPreferences();
    }

    public boolean isPinSet() {
        return getPreferences().contains(KEY_PIN);
    }

    public boolean verifyPin(String pin) {
        return pin != null && pin.equals(getPreferences().getString(KEY_PIN, null));
    }

    /**
     * A null PIN removes the stored one.
     */
    public void savePin(String pin) {
        if (pin == null) {
            getPreferences().edit().remove(KEY_PIN).apply();
        } else {
            getPreferences().edit().putString(KEY_PIN, pin).apply();
        }
    }

    /**
     * The store itself never turns the fingerprint off; the "fingure_auth" setting does.
     */
    public boolean isFingerprintEnabled() {
        return true;
    }

    /**
     * Only marks this store; the stored PIN is left as it is.
     */
    public void setPinEnabled(boolean enabled) {
        pinEnabled = enabled;
    }
}
