// Stand-in for the Google Mobile Ads SDK class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * A blank interstitial. load posts onAdLoaded with a new ad, or onAdFailedToLoad while
 * MobileAds.setLoadsFail(true) holds; show posts onAdShowedFullScreenContent and then
 * onAdDismissedFullScreenContent to the callback.
 */
public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        final LoadAdError error = MobileAds.loadError();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    loadCallback.onAdFailedToLoad(error);
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Both callbacks run at once in one posted task; in the SDK the ad stays on screen, and
     * dismissal comes only when the user closes it.
     */
    public void show(Activity activity) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdShowedFullScreenContent();
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
