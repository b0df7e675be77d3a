/*
 * Shadows the Play Services availability check so that the tests using it run as if Play Services
 * were present.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device state for the banner and advertising-id tests: a phone with Play Services, which
 * Robolectric's device lacks (its check answers "invalid", so the app never asks for a banner there).
 */
@Implements(GoogleApiAvailabilityLight.class)
public class PlayServicesPresent {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
        // Zero is ConnectionResult.SUCCESS, returned for every context and minimum version.
        return 0;
    }
}
