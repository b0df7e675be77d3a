/*
 * Drives the rate-us activity through its buttons and lifecycle and checks the rate time and lock
 * time it leaves in Prefs. open() seeds the rate time with 12345 so each test can tell a kept
 * value from one cleared to -1. It then builds the activity with NEW_TASK, as a start from outside
 * an activity needs. assertLockTimeAhead compares the stored lock time with the current clock
 * inside a 300 ms window.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rate-us prompt the service starts after an unlock. */
public class RateUsDialogTest extends AppTestCase {
    /**
     * Kept so the lifecycle test can pause and stop the same activity it opened.
     */
    private ActivityController<RateUsDialog> prompt;

    private RateUsDialog open() {
        // A marker value: buttons that keep asking must leave it as is, and buttons that stop
        // asking replace it with -1.
        Prefs.setRateAppMilliSec(12345L);
        prompt = Robolectric.buildActivity(RateUsDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), RateUsDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        return prompt.get();
    }

    private static void assertLockTimeAhead(long millis) {
        // Accepts ahead in (millis - 300, millis]; for millis 200 a lock time stamped as now + 200
        // passes as long as under 300 ms elapsed before this read.
        long ahead = Prefs.getLockTime() - System.currentTimeMillis();
        assertTrue("lock time about now + " + millis + ": " + ahead, ahead <= millis && ahead > millis - 300);
    }

    @Test
    public void rateOpensStoreAndStopsAsking() {
        RateUsDialog d = open();
        d.findViewById(R.id.btn_rate_us).performClick();
        // -1 is the value that stops further prompts, the same value OverlayLockTest uses for
        // never ask.
        assertEquals(-1, Prefs.getRateAppMilliSec());
        Intent store = nextStarted(d);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first try is the store app's market scheme with the app's own package id.
        assertEquals("market://details?id=" + d.getPackageName(), store.getDataString());
        assertTrue(d.isFinishing());
    }

    @Test
    public void rateFallsBackToWebStoreWithoutStoreApp() {
        String web = "http://play.google.com/store/apps/details?id=" + RuntimeEnvironment.getApplication().getPackageName();
        // A browser that resolves only the http store page, so only the web link can be started.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting an intent nobody resolves fails, so the market link
        // fails and the dialog falls back to the registered http page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RateUsDialog d = open();
        d.findViewById(R.id.btn_rate_us).performClick();
        assertEquals(web, nextStarted(d).getDataString());
        assertTrue(d.isFinishing());
    }

    @Test
    public void alreadyRatedStopsAskingAndRemindLaterKeepsIt() {
        RateUsDialog d = open();
        d.findViewById(R.id.btn_alreadygive).performClick();
        assertEquals(-1, Prefs.getRateAppMilliSec());
        assertLockTimeAhead(200);
        assertTrue(d.isFinishing());

        // A second prompt, with the rate time seeded to 12345 again, so remind later can be seen
        // keeping it.
        d = open();
        d.findViewById(R.id.btn_remind_later).performClick();
        assertEquals(12345L, Prefs.getRateAppMilliSec());
        assertLockTimeAhead(200);
        assertTrue(d.isFinishing());
    }

    @Test
    public void backAndOutsideTapsAreIgnoredButLeavingCloses() {
        RateUsDialog d = open();
        // Back and an outside touch must both leave the prompt open; onTouchEvent reports the
        // outside touch as not handled.
        d.onBackPressed();
        assertFalse(d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0)));
        assertFalse(d.isFinishing());
        // Leaving through pause and stop closes the prompt and stamps the lock time at the current
        // time, so the window is checked with 0.
        prompt.pause().stop();
        assertLockTimeAhead(0);
        assertTrue(d.isFinishing());
    }
}
