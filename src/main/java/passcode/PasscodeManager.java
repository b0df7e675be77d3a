package passcode;

import android.content.Context;

import manager.PinStore;

/**
 * PIN checks of the activity lock screen. It reads and writes the same store as the overlay
 * ({@link PinStore}), so one PIN unlocks both.
 */
public class PasscodeManager<T extends Context> {

    private final PinStore pinStore = new PinStore();

    /**
     * The store is app-wide, so the owning screen is not kept.
     */
    public PasscodeManager(T owner) {
    }

    public boolean isPasscodeSet() {
        return pinStore.isPinSet();
    }

    public boolean checkPasscode(String passcode) {
        return pinStore.verifyPin(passcode);
    }

    public void setPasscode(String passcode) {
        pinStore.savePin(passcode);
    }
}
