package com.dalsafen.lockerforwhatsapp.w4b;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.lock.AdsHelper;
import app.lock.Constants;
import app.reminder.AppRotationHelper;

import com.android.billingclient.api.BillingClient;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.w4b.ui.HomeActivity;
import com.google.android.gms.ads.MobileAds;
import com.lib.managers.AppLockActivityOverLay;

import java.io.File;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Base of the app's tests: the app's process-wide statics start as in a new process (Robolectric
 * keeps them between tests), and the stand-in server is started on demand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Null until startServer runs; stopServer checks for null, so tests that never start it skip
     * the stop.
     */
    protected StandInServer server;

    @Before
    public void resetProcessState() {
        Constants.adReadyFlag = false;
        Constants.accessCount = 0;
        Constants.shouldRelock = false;
        Constants.interstitialShown = false;
        Constants.skipNextLock = false;
        Constants.interstitialLoaded = false;
        AdsHelper.interstitialAd = null;
        AppRotationHelper.retryCount = 0;
        AppRotationHelper.waterReminderIntent = null;
        AppRotationHelper.alarmManager = null;
        AppLockActivityOverLay.lockManager = null;
        AppLockActivityOverLay.enteredPin = null;
        AppLockActivityOverLay.pendingPin = null;
        HomeActivity.sSkipResumeCheck = false;
        WhatsBAccessibilityServiceHandler1.openHomeOnConnect = false;
        WhatsBAccessibilityServiceHandler1.inVoipCall = false;
        MobileAds.setLoadsFail(false);
        BillingClient.StandIn.reset();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected StandInServer startServer() throws Exception {
        return startServer(0);
    }

    /** Starts the stand-in server (port 443: where the hosts file sends the store and trackers) and points the app's URLs at it, as the README says. */
    protected StandInServer startServer(int port) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "standin");
        server = StandInServer.start(port, dir);
        // Set after start because the URLs come from the running server; a test must call this
        // before the code under test reads them.
        Constants.emailApiUrl = server.getMailUrl();
        Constants.feedbackApiUrl = server.getFeedbackUrl();
        // Replaces the process-wide default, so every HttpsURLConnection opened afterwards uses
        // the server's client SSL context.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientSslContext().getSocketFactory());
        return server;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until a background task has posted its result, for at most 10 s. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop also ends without error when the 200 rounds run out, so callers assert the
        // condition again afterwards, as the tests do.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Sleeping lets the background thread run; idle() then runs whatever it posted to the
            // main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Installs a package of that name on the device. */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs the chat app with a launcher activity, which the add-chat button opens. */
    protected static ComponentName installChatApp() {
        ComponentName main = new ComponentName("com.whatsapp.w4b", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter are both needed for a launch-intent lookup on
        // the package to find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** The next activity the app started, from any context. */
    protected static Intent nextStarted() {
        // Reading takes the intent off the shadow's queue, so each call returns the next start and
        // null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent nextStarted(Activity from) {
        // Starts from the activity are recorded on its own shadow and others on the application's,
        // so the activity is checked first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : nextStarted();
    }
}
