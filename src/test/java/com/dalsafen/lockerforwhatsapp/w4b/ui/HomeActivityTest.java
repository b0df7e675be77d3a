/*
 * Checks HomeActivity as a whole: its look on start, the eleven drawer rows and what each one
 * does, Back handling, and the dialog chosen on each resume. Every test goes through HomeTestCase,
 * so the service runs and the PIN gate is passed unless the test calls launchHome after changing
 * the service list. Drawer rows are addressed by position, so reordering the drawer adapter
 * changes what these tests reach. Outgoing intents are read back with nextStarted.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import app.lock.Constants;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen, its drawer, Back and the onboarding steps on resume. */
public class HomeActivityTest extends HomeTestCase {

    @Test
    public void homeScreenShowsDrawerToolbarAndHomeFragment() {
        HomeActivity a = startHome();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(ContextCompat.getColor(a, R.color.colorPrimaryDark), a.getWindow().getStatusBarColor());
        // Eleven rows; the last, position 10, is "Battery whitelist", the row
        // batteryWhitelistHelpByMaker taps.
        assertEquals(11, a.drawerList.getAdapter().getCount());
        assertEquals("Battery whitelist", a.drawerList.getAdapter().getItem(10));
        assertNotNull(a.getSupportActionBar());
        assertTrue(shown() instanceof HomeFragment);
        // Home itself is put on the back stack, so the count starts at 1, not 0.
        assertEquals("one home screen", 1, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(str(R.string.app_name), a.getSupportActionBar().getTitle());
        assertTrue(a.drawerList.isItemChecked(0));
    }

    @Test
    public void drawerOpensScreensAndToolbarTogglesIt() {
        HomeActivity a = startHome();
        // android.R.id.home is the toolbar's navigation button; frames() is needed because the
        // drawer only reads as open once its slide has been drawn to the end.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames();
        assertTrue(a.drawerLayout.isDrawerOpen(Gravity.LEFT));
        drawer(1);
        frames();
        assertFalse("a row tap closes the drawer", a.drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertTrue(shown() instanceof SettingFragment);
        drawer(2);
        assertTrue(shown() instanceof AboutFrament);
        assertEquals("About", a.getSupportActionBar().getTitle());
        drawer(6);
        assertTrue(shown() instanceof Feedback);
        assertTrue(a.drawerList.isItemChecked(6));
        // Rows 3 and 6 both show a Feedback fragment and differ only in the toolbar title and the
        // checked row.
        drawer(3);
        assertTrue(shown() instanceof Feedback);
        assertEquals("Support us", a.getSupportActionBar().getTitle());
        assertTrue(a.drawerList.isItemChecked(3));

        // Two presses in a row leave the drawer closed, so each press toggles it rather than only
        // opening it.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames();
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames();
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void drawerNeverStacksTheShownScreenAgain() {
        HomeActivity a = startHome();
        // Tapping the screen already shown adds no entry, and a different screen adds exactly one
        // even when tapped twice: start, then row 1 twice gives start + 1, then row 0 twice gives
        // start + 2.
        int start = a.getSupportFragmentManager().getBackStackEntryCount();
        drawer(0);
        assertEquals(start, a.getSupportFragmentManager().getBackStackEntryCount());
        drawer(1);
        drawer(1);
        // A pause and resume keep SettingFragment on top and leave the count as it was.
        resumeHome();
        assertTrue(shown() instanceof SettingFragment);
        assertEquals(start + 1, a.getSupportFragmentManager().getBackStackEntryCount());
        drawer(0);
        drawer(0);
        assertEquals(start + 2, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void drawerSharesTheApp() {
        HomeActivity a = startHome();
        drawer(4);
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(str(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(str(R.string.sharing_content) + " http://play.google.com/store/apps/details?id=" + a.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Starting the share chooser also sets the static sSkipResumeCheck flag.
        assertTrue(HomeActivity.sSkipResumeCheck);
    }

    @Test
    public void drawerOpensStorePage() {
        HomeActivity a = startHome();
        drawer(5);
        assertEquals("http://play.google.com/store/apps/details?id=" + a.getPackageName(), nextStarted(a).getDataString());
    }

    @Test
    public void drawerOpensPrivacyPolicy() {
        HomeActivity a = startHome();
        drawer(9);
        Intent view = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constants.privacyPolicyUrl, view.getDataString());
    }

    @Test
    public void backClosesDrawerThenNeedsTwoPressesToExit() {
        HomeActivity a = startHome();
        // Opened without animation so the first Back finds it open at once; frames() then lets the
        // close run to its end, and no exit toast appears for that press.
        a.drawerLayout.openDrawer(Gravity.LEFT, false);
        a.onBackPressed();
        frames();
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertNull(ShadowToast.getLatestToast());

        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2600 ms is past the 2.5 s window, so the next press counts as a first press again and
        // only the one after it finishes the activity.
        idle(2600);
        a.onBackPressed();
        assertFalse("the first press is forgotten after 2.5 s", a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromAnotherScreenReturnsToAFreshHome() {
        HomeActivity a = startHome();
        drawer(1);
        // Two screens sit above home; one Back goes straight to HomeFragment with the count back
        // to 1 instead of popping to SettingFragment.
        drawer(2);
        a.onBackPressed();
        idle(100);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void resumeShowsTheFirstOnboardingStepThatApplies() {
        // Each resume shows only the first dialog whose condition holds, in this order: service
        // off (accessibility), first run on this manufacturer (auto-start), app-lock
        // recommendation, battery whitelist; the test removes each condition in turn and resumes
        // again.
        ShadowBuild.setManufacturer("xiaomi");
        serviceRunning(false);
        launchHome();
        assertNotNull("service off: accessibility dialog", dialog().findViewById(R.id.checkbox));

        serviceRunning(true);
        resumeHome();
        assertTrue("first run on a custom ROM: auto-start", texts(dialog()).contains("Allow Auto-start for this app."));

        // Clearing first run moves past auto-start to the recommendation, and showing it leaves
        // rateDialogPending false.
        Prefs.setFirstRun(false);
        resumeHome();
        assertTrue("then the app-lock recommendation", texts(dialog()).contains(str(R.string.thankyou_title)));
        assertFalse(UILApplication.getInstance().rateDialogPending);
        dialog().dismiss();

        // The other manufacturer reaches the whitelist step, which sets isWhitelistDone, so a
        // later resume must not show it again.
        ShadowBuild.setManufacturer("motorola");
        resumeHome();
        assertTrue("then the battery whitelist", texts(dialog()).contains(str(R.string.battery_optimisation)));
        assertTrue(Prefs.isWhitelistDone());
        dialog().dismiss();

        resumeHome();
        // Counts every dialog shown so far with the whitelist text; 1 proves the final resume
        // added none.
        long shown = ShadowDialog.getShownDialogs().stream()
                .filter(d -> texts(d).contains(str(R.string.battery_optimisation))).count();
        assertEquals("whitelist help only once", 1, shown);
    }

    @Test
    public void autoStartDialogClearsFirstRun() {
        ShadowBuild.setManufacturer("xiaomi");
        startHome();
        // The positive button clears first run and sets sSkipResumeCheck.
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertFalse(Prefs.isFirstRun());
        assertTrue(HomeActivity.sSkipResumeCheck);
    }

    @Test
    public void recommendationAcceptedFromResumeTurnsAppLockOn() {
        serviceRunning(true);
        // launchHome instead of startHome leaves rateDialogPending untouched; the dialog on start
        // is the recommendation, and its positive button turns app lock on.
        launchHome();
        press(dialog(), Dialog.BUTTON_POSITIVE);
        // Idle lets the fragment hide appLockLayout once the preference changes.
        idle(400);
        assertTrue(Prefs.isAppLockEnabled());
        assertEquals(android.view.View.GONE, ((HomeFragment) shown()).appLockLayout.getVisibility());
    }

    @Test
    public void batteryWhitelistHelpByMaker() {
        HomeActivity a = startHome();
        drawer(10);
        // Help depends on the manufacturer and on PowerManager: the default build shows lock_app
        // steps whose button turns the accessibility overlay off and closes the dialog; the second
        // maker gets whitelist_app steps opening its own package; the third gets the system
        // battery optimisation settings; once the package is ignoring optimisations,
        // already_whitelisted is shown instead.
        Dialog steps = dialog();
        assertTrue(texts(steps).contains(str(R.string.lock_app)));
        steps.findViewById(R.id.give_permission).performClick();
        assertTrue(Prefs.isAccessibilityOverlayOff());
        assertFalse(steps.isShowing());

        ShadowBuild.setManufacturer("GIONEE");
        drawer(10);
        assertTrue(texts(dialog()).contains(str(R.string.whitelist_app)));
        dialog().findViewById(R.id.give_permission).performClick();
        assertEquals("com.gionee.softmanager", nextStarted(a).getComponent().getPackageName());

        ShadowBuild.setManufacturer("motorola");
        drawer(10);
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted(a).getAction());
        shadowOf((PowerManager) a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        drawer(10);
        assertTrue(texts(dialog()).contains(str(R.string.already_whitelisted)));
    }

    @Test
    public void accessibilityDialogOpensSettingsWithHint() {
        serviceRunning(false);
        HomeActivity a = launchHome();
        Dialog d = dialog();
        // Without the checkbox ticked, OK only shows a toast and starts nothing; ticked, it opens
        // accessibility settings, sets openHomeOnConnect and starts ShowViewTransparent about 700
        // ms later.
        d.findViewById(R.id.txtOk).performClick();
        assertEquals("Please Tap to accept Accessibility Permission", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));

        ((android.widget.CheckBox) d.findViewById(R.id.checkbox)).setChecked(true);
        d.findViewById(R.id.txtOk).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(a).getAction());
        assertTrue(WhatsBAccessibilityServiceHandler1.openHomeOnConnect);
        idle(700);
        Intent hint = nextStarted(a);
        assertEquals(ShowViewTransparent.class.getName(), hint.getComponent().getClassName());

        // Built from the hint intent so it gets the same extras; a tap on its layout finishes it.
        ShowViewTransparent overlay = Robolectric.buildActivity(ShowViewTransparent.class, hint).setup().get();
        overlay.findViewById(R.id.layout).performClick();
        assertTrue(overlay.isFinishing());
    }
}
