/*
 * Tests HomeActivity's promos and outside services under Robolectric. Each test opens Home through
 * home(), which waits 400 ms for delayed start-up work. It then reads analytics events, shown
 * dialogs, ad views, static ad flags in Constants and AdsHelper, and the intents Home started.
 * Banner tests add the PlayServicesPresent shadow, and the update test runs a local server on port
 * 443 that reads versions from a file.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.lock.AdsHelper;
import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.Prefs;
import app.lock.VirusNagDialog;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home screen promos and outside services: house ad, interstitial, "More apps",
 * analytics, Play Services check, update check.
 */
public class PromoHomeTest extends AppTestCase {

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 400 ms lets start-up work posted with a delay run before assertions.
        idle(400);
        return home;
    }

    /** Opening home logs the select-content event. */
    @Test
    public void homeLogsAnalyticsEvent() {
        HomeActivity home = home();
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(home).getLoggedEvents();
        // Only the last logged event is checked, so events logged earlier at start-up do not
        // matter.
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, event.first);
        assertEquals("LFWB", event.second.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("image", event.second.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
    }

    /** Without Play Services the error dialog shows and no banner is asked; install opens the picked app's store page. */
    @Test
    public void playServicesMissingSkipsBannerInstallOpensStore() {
        HomeActivity home = home();
        // Without the shadow the availability check returns non-zero.
        assertTrue(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(home) != 0);
        boolean errorShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // All shown dialogs are scanned because the error dialog need not be the latest one.
            errorShown |= d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("Google Play services");
        }
        assertTrue(errorShown);
        assertEquals(View.GONE, home.adCustomView.getVisibility());
        // No house-ad card shows, yet an app has still been picked, so the install button has a
        // target.
        assertNotNull(home.adData);
        home.findViewById(R.id.install).performClick();
        Intent store = nextStarted(home);
        // Splitting on "&" drops the parameters after the package id; the bottom_ads marker is
        // checked separately.
        assertEquals("https://play.google.com/store/apps/details?id=" + home.adData.getPackageId(), store.getDataString().split("&")[0]);
        assertTrue(store.getDataString().contains("bottom_ads"));
    }

    /** With Play Services the banner loads; when no ad fills, the house-ad card shows a picked app instead. */
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void bannerLoadsElseHouseAdCard() {
        HomeActivity home = home();
        // The banner is visible and the card hidden while loads succeed.
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_bottom).getVisibility());
        assertEquals(View.GONE, home.adCustomView.getVisibility());
        MobileAds.setLoadsFail(true);
        // After loads are set to fail, a reload swaps the two: the banner goes and the card shows
        // the picked app's name.
        home.loadAd();
        idle(10);
        assertEquals(View.GONE, home.findViewById(R.id.banner_bottom).getVisibility());
        assertEquals(View.VISIBLE, home.adCustomView.getVisibility());
        assertEquals(home.adData.getName(), home.titleView.getText().toString());
    }

    /** Preloaded at launch, shown on return from the add-chat button, reloaded; dismissal arms the relock skip. */
    @Test
    public void interstitialShownAfterAddChat() {
        Robolectric.buildActivity(Splash.class).setup();
        idle(10);
        // Splash preloads the interstitial before Home exists.
        assertTrue(Constants.interstitialLoaded);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(400);
        installChatApp();
        controller.get().findViewById(R.id.fab).performClick();
        // The add-chat button marks the next lock to be skipped.
        assertTrue(Constants.skipNextLock);
        Object first = AdsHelper.interstitialAd;
        // A full leave-and-return cycle shows the interstitial on return. Afterwards the skip mark
        // is cleared and shouldRelock is armed, and a new interstitial object replaces the first.
        controller.pause().stop().restart().start().resume();
        idle(10);
        assertFalse(Constants.skipNextLock);
        assertTrue(Constants.shouldRelock);
        assertNotNull(AdsHelper.interstitialAd);
        assertTrue(first != AdsHelper.interstitialAd);
    }

    /** Drawer 7 shows the slider; Skip turns ShowNag off, the button opens the slide's store page and turns it on. */
    @Test
    public void moreAppsSlider() {
        HomeActivity home = home();
        home.selectDrawerItem(7);
        idle(400);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView button = dialog.findViewById(R.id.btn_know_more);
        assertEquals(home.getString(R.string.browse_privately), button.getText().toString());
        ((ViewPager) dialog.findViewById(R.id.viewpager)).setCurrentItem(3);
        dialog.findViewById(R.id.tv_skip).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(Prefs.getShowNag());

        home.selectDrawerItem(7);
        idle(400);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reopening starts at the first slide again, whose button opens that app's store page with
        // a slider_ads referrer and turns ShowNag back on.
        assertEquals(home.getString(R.string.browse_privately), ((TextView) dialog.findViewById(R.id.btn_know_more)).getText().toString());
        dialog.findViewById(R.id.btn_know_more).performClick();
        assertTrue(Prefs.getShowNag());
        assertFalse(dialog.isShowing());
        String url = nextStarted(home).getDataString();
        assertTrue(url, url.startsWith("https://play.google.com/store/apps/details?id=com.example.privatebrowsercare&referrer="));
        assertTrue(url.contains("slider_ads"));
    }

    /** Installed apps leave the slider; with all of them installed, row 7 says so instead. */
    @Test
    public void moreAppsLeavesOutInstalledApps() {
        HomeActivity home = home();
        List<VirusNagDialog.NagSlide> apps = AppUtils.getAppItems(home);
        for (int i = 0; i < apps.size(); i++) {
            // After only the first app is installed, the slider's first button shows
            // recover_space, so that app's slide is gone.
            install(apps.get(i).getPackageId());
            if (i == 0) {
                home.selectDrawerItem(7);
                idle(400);
                TextView button = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_know_more);
                assertEquals(home.getString(R.string.recover_space), button.getText().toString());
            }
        }
        home.selectDrawerItem(7);
        idle(400);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.titleMessage);
        // Once every listed app is installed, the dialog shows the all-installed message instead
        // of slides.
        assertEquals(home.getString(R.string.installed_all_apps_msg), message.getText().toString());
    }

    private static AlertDialog updateDialog() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.youAreNotUpdatedTitle);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The update dialog is found by its title among all shown dialogs, and null means none
            // was shown.
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * The store page (stand-in server) publishing the installed version, or a text that is no
     * version, shows no update dialog; a newer one shows it (update -> market page).
     */
    @Test
    public void updateCheckReadsStorePage() throws Exception {
        startServer(443);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (String published : new String[] {"1.0", "Varies with device"}) {
            // Each line of the versions file is package=version. "1.0" is the installed version
            // and "Varies with device" is no version, so neither may raise the dialog.
            Files.write(server.getVersionsFile().toPath(), (pkg + "=" + published + "\n").getBytes());
            home();
            CountDownLatch checked = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks in order, so this countdown runs only after the version
            // check queued before it. Waiting on it, then idling the main thread, lets any dialog
            // the check posts appear before the null check.
            AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown); // runs after the home screen's version check
            waitFor(() -> checked.getCount() == 0);
            idle(10);
            assertNull(published, updateDialog());
        }

        Files.write(server.getVersionsFile().toPath(), (pkg + "=1.0.1\n").getBytes());
        HomeActivity home = home();
        // A newer published version shows the dialog, and its positive button opens the market
        // page for this package.
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals(home.getString(R.string.youAreNotUpdatedMessage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("market://details?id=" + pkg, nextStarted(home).getDataString());
    }
}
