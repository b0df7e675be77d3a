// Stand-in for the Google Mobile Ads SDK class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.google.android.gms.ads;

/**
 * Banner events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
