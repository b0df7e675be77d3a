// Stand-in for the Google Mobile Ads SDK class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in carries nothing: every ad it serves is blank.
 */
public class AdRequest {

    /**
     * Nothing is kept from the builder, unlike the SDK.
     */
    protected AdRequest(Builder builder) {
    }

    /**
     * Builds an AdRequest.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
