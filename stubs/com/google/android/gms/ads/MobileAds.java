// Stand-in for the Google Mobile Ads SDK class of this name, which no registry serves; written for
// this project with only the members the app calls, plus one switch for tests.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK entry point. Ads of the stand-in load blank; after a test calls setLoadsFail(true) every
 * load fails with a no-fill LoadAdError instead. Results are posted on the main looper, as the
 * SDK delivers them after the call returns.
 */
public class MobileAds {
    private static boolean loadsFail = false;

    /**
     * Does nothing here; the SDK starts initializing there.
     */
    public static void initialize(Context context) {
    }

    /**
     * Test switch: true makes every later banner and interstitial load fail.
     */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /**
     * The error the next load answers, or null while loads succeed (used by the stand-in's ads).
     */
    public static LoadAdError loadError() {
        return loadsFail ? new LoadAdError(3, "No fill.", "com.google.android.gms.ads") : null;
    }

    /**
     * Posts a load or show result on the main looper (used by the stand-in's ads).
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
