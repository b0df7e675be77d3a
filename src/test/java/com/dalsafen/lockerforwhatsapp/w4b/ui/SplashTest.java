/*
 * Builds the launcher screen and checks what it stores on start, when it opens home, and how the
 * version and weekly checks turn the nag on. The first test sets the last check over a week back
 * and watches the two-second delay before HomeActivity starts. A pause cancels the pending start,
 * and a resume schedules it again. The version test seeds an older stored version, then the same
 * version, to separate an update from the weekly rule.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import app.lock.Constants;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher screen, its version checks and the delayed start of the home screen.
 */
public class SplashTest extends PinTestCase {
    /**
     * One week in milliseconds, the age at which the last check lets the nag come back.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    @Test
    public void firstLaunchPreparesAndOpensHomeAfterTwoSeconds() {
        // One minute past a week, so this launch counts as due.
        Prefs.setSysAppTimeInterval(System.currentTimeMillis() - WEEK - 60000);
        long start = System.currentTimeMillis();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("1.0", Prefs.getVersionCode());
        assertTrue(Prefs.getShowNag());
        assertEquals("10", Prefs.getAppVersion());
        assertFalse(splash.getSupportActionBar().isShowing());
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        // The launch schedules an alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // At 1900 ms nothing has started yet; the home screen starts only once the full two
        // seconds have passed.
        idle(1900);
        assertTrue(Constants.interstitialLoaded);
        assertNull(nextStarted(splash));
        idle(100);
        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The lock time is stamped relative to the launch start, allowing the -500 offset given to
        // assertStamped.
        assertStamped(start, -500, Prefs.getLockTime());
    }

    @Test
    public void pauseCancelsLaunchAndSkippedRecoveryKeepsLockTime() {
        Prefs.setRecoveryEmailSkipped(true);
        // With the recovery email skipped, the lock time must stay at this value through the
        // launch.
        Prefs.setLockTime(7);
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        // Paused before the delay ends, so three seconds pass with no start and the screen stays
        // open.
        controller.pause();
        idle(3000);
        assertNull(nextStarted(controller.get()));
        assertFalse(controller.get().isFinishing());
        // Resuming schedules the start again, and it is due two seconds later.
        controller.resume();
        idle(2000);
        assertEquals(HomeActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        assertEquals(7, Prefs.getLockTime());
    }

    @Test
    public void laterLaunchesNagOnNewVersionOrOnceAWeek() {
        Prefs.setInstallReferrerSet(true);
        // A stored version older than the current one counts as an update: the nag is turned on,
        // appUpdated is set, and the rate time is reset to 0.
        Prefs.setVersionCode("0.9");
        Prefs.setAppVersion("9");
        Prefs.setRateAppMilliSec(5);
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals("1.0", Prefs.getVersionCode());
        assertTrue(Prefs.getShowNag());
        assertTrue(UILApplication.getInstance().appUpdated);
        assertEquals("10", Prefs.getAppVersion());
        assertEquals(0, Prefs.getRateAppMilliSec());

        // same version: the nag comes back only when the last check is over a week old
        Prefs.setSysAppTimeInterval(System.currentTimeMillis() - WEEK - 60000);
        // A stored app version that does not count as an update, so only the week-old check can
        // turn the nag on; appUpdated stays false and the rate time is kept.
        Prefs.setAppVersion("11");
        Prefs.setRateAppMilliSec(5);
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(Splash.class).setup();
        assertTrue(Prefs.getShowNag());
        assertFalse(UILApplication.getInstance().appUpdated);
        // The check time is restamped at launch, so the third launch right after finds it fresh
        // and turns the nag off.
        assertStamped(start, 0, Prefs.getSysAppTimeInterval());
        assertEquals(5, Prefs.getRateAppMilliSec());
        Robolectric.buildActivity(Splash.class).setup();
        assertFalse(Prefs.getShowNag());
    }
}
