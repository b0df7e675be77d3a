// Stand-in for the Google Mobile Ads SDK class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.google.android.gms.ads;

/**
 * Full-screen ad events; every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
