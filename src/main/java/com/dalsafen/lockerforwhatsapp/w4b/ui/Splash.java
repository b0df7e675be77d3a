/*
 * Shows the splash screen. During onCreate it updates the version and nag bookkeeping in Prefs,
 * preloads an interstitial ad and makes sure the reminder alarm is scheduled. It then opens
 * HomeActivity after a two-second delay. The delay is posted in onResume and removed in onPause,
 * so leaving early cancels the launch and coming back restarts the whole wait. When no install
 * referrer is stored, onCreate records the version name and check time itself instead of calling
 * checkVersion.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.lock.AdsHelper;
import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.Prefs;
import app.reminder.AppRotationHelper;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.receiver.WaterReminderReceiver;

public class Splash extends AppCompatActivity {

    public boolean firstLaunch = false;
    public Runnable launchTask;
    public Handler handler;
    /**
     * Milliseconds between onResume and HomeLaunchTask running.
     */
    public final int splashDelayMs = 2000;

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Window w = this.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        handler = new Handler();
        // Reset on every launch, so only checkVersion can mark this run as an update.
        UILApplication.getInstance().appUpdated = false;
        if (!Prefs.hasInstallReferrer()) {
            AppUtils.checkInstallReferrer(this);
            try {
                Prefs.setVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                // The nag shows only when an earlier check time exists and is over a week old.
                // 7*24*60*60*1000 is 604,800,000, which still fits in an int.
                Prefs.setShowNag(Prefs.getSysAppTimeInterval() != 0 && Prefs.getSysAppTimeInterval() + (7 * 24 * 60 * 60 * 1000) < System.currentTimeMillis());
                Prefs.setSysAppTimeInterval(System.currentTimeMillis());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else
            checkVersion();
        AdsHelper.loadInterstitialAd(this, true);

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Dots are stripped, so "1.2.3" becomes "123". Below, with "122" stored, 123.0 > 122
        // holds, so the version is saved and the rate time reset.
        String appver = packageInfo.versionName != null ? packageInfo.versionName.replace(".", "").trim() : "";
        if (TextUtils.isEmpty(Prefs.getAppVersion())) {
            Prefs.setAppVersion(appver);
        } else if (Float.valueOf(appver) > Integer.parseInt(Prefs.getAppVersion())) {
            Prefs.setAppVersion(appver);
            Prefs.setRateAppMilliSec(0);
        }
        // Created here but only posted in onResume, which always runs after onCreate.
        launchTask = new HomeLaunchTask();

        getSupportActionBar().hide();

        Intent intent = new Intent(this, WaterReminderReceiver.class);
        intent.setAction("sytweak.accessbility");
        boolean alarmRunning = false;
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means a
        // matching broadcast for this action and request code already exists. Android 12 and later
        // also require a mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmRunning = (PendingIntent.getBroadcast(this, Constants.reminderRequestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE) != null);
        } else
            alarmRunning = (PendingIntent.getBroadcast(this, Constants.reminderRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_NO_CREATE) != null);
        // Reschedule the reminder alarm when no pending broadcast is found
        if (!alarmRunning) {
            // Any stale alarm is cancelled first. A failure here is only logged, and scheduling
            // still goes ahead.
            try {
                if (AppRotationHelper.waterReminderIntent == null)
                    AppRotationHelper.initAlarm(this);
                AppRotationHelper.alarmManager.cancel(AppRotationHelper.waterReminderIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppRotationHelper.scheduleWaterReminder(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending launch stops HomeActivity from opening while the splash is not in
        // the foreground.
        if (handler != null && launchTask != null)
            handler.removeCallbacks(launchTask);
    }

    /**
     * Called only when an install referrer is already stored. An empty stored version or a changed
     * version name marks the app as updated and forces the nag.
     */
    public final void checkVersion() {
        String storedVersion = Prefs.getVersionCode();
        if (storedVersion.equals("")) {
            try {
                Prefs.setVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                Prefs.setShowNag(true);
                UILApplication.getInstance().appUpdated = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String currentversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                if (!storedVersion.equalsIgnoreCase(currentversion)) {
                    Prefs.setVersionCode(currentversion);
                    UILApplication.getInstance().appUpdated = true;
                    Prefs.setShowNag(true);
                } else {
                    // Show the nag again once a week has passed since the last check
                    Prefs.setShowNag(Prefs.getSysAppTimeInterval() + (7 * 24 * 60 * 60 * 1000) < System.currentTimeMillis());
                    // The check time is refreshed on every launch with an unchanged version. So
                    // the week is measured between launches: two launches three days apart never
                    // show the nag.
                    Prefs.setSysAppTimeInterval(System.currentTimeMillis());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the removal in onPause. Each resume waits the full 2000 ms again.
        if (handler != null && launchTask != null)
            handler.postDelayed(launchTask, splashDelayMs);
        UILApplication.getInstance().registerActivity(this);
    }

    public class HomeLaunchTask implements Runnable {

        @Override
        public void run() {
            if (!Prefs.isRecoveryEmailSkipped())
                Prefs.setLockTime(System.currentTimeMillis() - 500);
            Intent intent = new Intent(Splash.this, HomeActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing keeps Back in HomeActivity from returning to the splash.
            finish();
        }
    }
}
