// Stand-in for the Google Mobile Ads SDK class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.google.android.gms.ads;

/**
 * The error a failed ad load reports.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
