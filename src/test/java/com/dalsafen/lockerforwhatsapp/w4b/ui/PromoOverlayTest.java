/*
 * Checks the promo card on the lock overlay and the daily rotation that picks which tracked app it
 * promotes. showOverlay turns the app lock setting on and puts the keyguard in restricted input
 * mode. It then feeds the service a window-change event for the target app and returns the overlay
 * the service holds. The rotation test reads and rewrites the tracker map saved under
 * "App_Track_Info", using age() to move showing times back so pickTrackedApp sees days pass
 * without any change to the clock. Tracked apps marked installed through install() drop out of
 * both the card and the rotation.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.VirusNagDialog;
import app.reminder.AppRotationHelper;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.lib.managers.AppLockActivityOverLay;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The promo card of the lock overlay and its 24-hour rotation over the tracked apps.
 */
public class PromoOverlayTest extends AppTestCase {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; index 0 is the app both the card and a fresh rotation start
     * with, and the rotation test needs at least three entries.
     */
    private final List<VirusNagDialog.NagSlide> tracked = UILApplication.getInstance().getTrackedApps();
    /**
     * Set by showOverlay; the promo test reads and writes its allowLock flag around the install
     * click.
     */
    private WhatsBAccessibilityServiceHandler1 svc;

    /** The overlay shown by the whole-app lock carries the first tracked app; install opens its store page and hides the overlay. */
    @Test
    public void overlayPromoCard() {
        AppLockActivityOverLay overlay = showOverlay();
        assertEquals(View.VISIBLE, overlay.rootView.getVisibility());
        assertEquals(View.VISIBLE, overlay.adView.getVisibility());
        assertEquals(tracked.get(0).getName(), overlay.adTitleView.getText().toString());
        // Cleared first so the later assertTrue proves the install click is what sets allowLock
        // again.
        svc.allowLock = false;
        overlay.rootView.findViewById(R.id.install).performClick();
        String url = nextStarted().getDataString();
        // The store link carries the promoted package id followed by a referrer parameter; the URL
        // is passed as the message so a mismatch shows the full link.
        assertTrue(url, url.startsWith("https://play.google.com/store/apps/details?id=" + tracked.get(0).getPackageId() + "&referrer="));
        assertTrue(svc.allowLock);
        // The hide is delayed, so the overlay is only asserted GONE after the clock has moved a
        // second.
        idle(1000);
        assertEquals(View.GONE, overlay.rootView.getVisibility());
    }

    /** With every tracked app installed the card shows nothing. */
    @Test
    public void overlayWithAllTrackedAppsInstalledHasNoCard() {
        for (VirusNagDialog.NagSlide app : tracked) {
            install(app.getPackageId());
        }
        AppLockActivityOverLay overlay = showOverlay();
        assertEquals(View.VISIBLE, overlay.rootView.getVisibility());
        assertEquals(View.GONE, overlay.adView.getVisibility());
    }

    /** The whole-app lock's overlay, as the service shows it when the target app comes to the front. */
    private AppLockActivityOverLay showOverlay() {
        // commit writes synchronously, so the flag is already stored when the service reacts to
        // the event below.
        UILApplication.getInstance().getSettings().edit().putBoolean("app_lock", true).commit();
        // Restricted input mode makes the target app count as opened on the keyguard, the case in
        // which the service shows the overlay.
        shadowOf(ctx.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        svc = Robolectric.setupService(WhatsBAccessibilityServiceHandler1.class);
        // setupService does not call onServiceConnected, so it is called here before any event is
        // sent.
        svc.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(Constants.whatsAppPackage);
        event.setClassName("com.whatsapp.HomeActivity");
        svc.onAccessibilityEvent(event);
        return svc.lockOverlay;
    }

    /** One app a day in list order, installed apps skipped, and after the last one the rotation starts over. */
    @Test
    public void promoRotationOverDays() {
        assertEquals(id(0), pick());
        assertEquals(id(0), pick());
        // Aged by one minute less than a day, so id(0) is still inside its showing day and is
        // picked again.
        age(id(0), 24 * 3600000L - 60000);
        assertEquals(id(0), pick());
        // Another two minutes puts id(0) one minute past its day: the rotation moves on to id(1)
        // and marks id(0) as shown.
        age(id(0), 120000);
        assertEquals(id(1), pick());
        assertEquals(Constants.statusShown, state().get(id(0)).getShowStatus());

        // Marks every tracker shown and saves the map, the state in which the rotation starts over
        // from the first app.
        LinkedHashMap<String, VirusNagDialog.AppLockTracker> all = state();
        for (VirusNagDialog.AppLockTracker tracker : all.values()) {
            tracker.setShowStatus(Constants.statusShown);
        }
        AppUtils.saveObject(ctx, "App_Track_Info", all);
        assertEquals(id(0), pick());

        // id(1) installed and id(0) a minute past its day: the pick skips id(1) and lands on
        // id(2), and id(1) is never marked as showing.
        install(id(1));
        age(id(0), 24 * 3600000L + 60000);
        assertEquals(id(2), pick());
        assertFalse(Constants.statusShowing.equals(state().get(id(1)).getShowStatus()));
    }

    private String id(int index) {
        return tracked.get(index).getPackageId();
    }

    /**
     * Asks the rotation helper for today's app and keeps only its package id.
     */
    private String pick() {
        return AppRotationHelper.pickTrackedApp(ctx).getPackageId();
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, VirusNagDialog.AppLockTracker> state() {
        // The map is keyed by package id in tracked-list order; the cast is unchecked because the
        // stored object has no declared type.
        return (LinkedHashMap<String, VirusNagDialog.AppLockTracker>) AppUtils.loadObject("App_Track_Info", ctx);
    }

    /** Moves the start of the app's showing day back by the given time. */
    private void age(String packageId, long millis) {
        LinkedHashMap<String, VirusNagDialog.AppLockTracker> map = state();
        // The change is saved back under the same key so the next pick reads the older start time.
        map.get(packageId).setTime(map.get(packageId).getTime() - millis);
        AppUtils.saveObject(ctx, "App_Track_Info", map);
    }
}
