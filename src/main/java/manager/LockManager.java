package manager;

import android.content.Context;

import com.lib.managers.AppLockActivityOverLay;

/**
 * Hands the overlay lock screen its PIN store. The store exists once {@link #init} has run.
 */
public class LockManager {

    private static LockManager instance;

    private PinStore pinStore;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Creates the PIN store for the given lock screen class. The store is the app's one PIN store,
     * so every lock screen shares it.
     */
    public void init(Context context, Class<? extends AppLockActivityOverLay> lockScreenClass) {
        pinStore = new PinStore();
    }

    /**
     * Null until {@link #init} has run.
     */
    public PinStore getPinStore() {
        return pinStore;
    }
}
