/*
 * Sets up process-wide state once in onCreate, before any activity is created. It stores itself as
 * the static instance that getInstance returns, creates the notification channel, seeds the promo
 * rotation file and registers the power receiver at runtime. Other classes reach the two
 * SharedPreferences stores and the promo lists through that instance. The public flags are plain
 * fields that are not saved, so they reset whenever the process restarts.
 */
package com.dalsafen.lockerforwhatsapp.w4b;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.lock.AppUtils;
import app.lock.VirusNagDialog;
import app.reminder.AppRotationHelper;

import com.dalsafen.lockerforwhatsapp.w4b.receiver.OnPowerChanged;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Application (manifest android:name). It holds the two preference stores, the promo lists,
 * the current activity and a few process-wide flags, and prepares at start what the rest of the
 * app expects to exist: the notification channel of the accessibility notice, the rotation state
 * of the lock-screen promos, and the power-change receiver.
 */
public class UILApplication extends Application {
    /**
     * Name of the main preference store.
     */
    private static final String PREFERENCES_NAME = "lfwb_prefs";

    /**
     * Channel of the "accessibility is off" notice posted by AppUtils.showAccessibilityNotification.
     */
    private static final String CHANNEL_ID = "my_channel_01";

    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static UILApplication instance;

    /**
     * True until the rate dialog has been offered once in this process.
     */
    public boolean rateDialogPending = true;
    /**
     * Not saved anywhere; false in every new process until something sets it.
     */
    public boolean lockScreenShowing;
    public boolean appUpdated;

    /**
     * Activity the lock overlay hides when it closes; nothing sets it, so it stays null.
     */
    public Activity coverActivity;

    private Activity currentActivity;

    public static UILApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code called later in onCreate can already use getInstance.
        instance = this;

        // Notification channels exist only from Android 8; older versions post notifications
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        initTrackInfo();

        // From Android 8 the power broadcasts no longer reach receivers declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // Registered on the Application context, so it stays registered for the life of the
            // process.
            registerReceiver(new OnPowerChanged(), powerFilter);
        }
    }

    /**
     * Gives every tracked app its entry in "App_Track_Info", as AppRotationHelper.pickTrackedApp
     * expects. Entries already saved keep their state.
     */
    private void initTrackInfo() {
        LinkedHashMap<String, VirusNagDialog.AppLockTracker> trackingMap = null;
        // Loads only when the file exists; a null result from loadObject also starts a fresh map.
        if (getFileStreamPath("App_Track_Info").exists()) {
            // The cast is unchecked: the file must hold a LinkedHashMap keyed by package id.
            trackingMap = (LinkedHashMap<String, VirusNagDialog.AppLockTracker>) AppUtils.loadObject("App_Track_Info", this);
        }
        if (trackingMap == null) {
            trackingMap = new LinkedHashMap<String, VirusNagDialog.AppLockTracker>();
        }
        boolean added = false;
        List<VirusNagDialog.NagSlide> trackedApps = getTrackedApps();
        // An app's index is its place in the tracked list when it is first seen. Example: with
        // tracked apps A, B and C and only A saved, B gets index 1 and C index 2, and A keeps its
        // saved tracker.
        for (int i = 0; i < trackedApps.size(); i++) {
            String packageId = trackedApps.get(i).getPackageId();
            if (!trackingMap.containsKey(packageId)) {
                VirusNagDialog.AppLockTracker tracker = new VirusNagDialog.AppLockTracker();
                tracker.setIndex(i);
                tracker.packageName = packageId;
                trackingMap.put(packageId, tracker);
                added = true;
            }
        }
        // Written only when an entry was added, so a start that finds nothing new writes no file.
        if (added) {
            AppRotationHelper.saveTrackInfo(this, trackingMap);
        }
    }

    /**
     * The main store: every Prefs key except the two settings flags, and the PIN under "passCode".
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default store that the settings screen writes ("fingure_auth", and "app_lock").
     */
    public SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Keeps the activity now in front.
     */
    public void registerActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Slides of the "More apps" dialog: the apps not installed yet.
     */
    public List<VirusNagDialog.NagSlide> getNagSlides() {
        List<VirusNagDialog.NagSlide> slides = AppUtils.getAppItems(this);
        // Walking backwards keeps the indices of unvisited entries valid while items are removed.
        // Example: for [A, B, C] with B installed, C at 2 is kept, B at 1 is removed, then A at 0
        // is checked.
        for (int i = slides.size() - 1; i >= 0; i--) {
            if (AppRotationHelper.isAppInstalled(this, slides.get(i).getPackageId())) {
                slides.remove(i);
            }
        }
        return slides;
    }

    /**
     * Apps offered in the house ad when no banner loads (AppRotationHelper.pickApp).
     */
    public List<VirusNagDialog.NagSlide> getOtherApps() {
        return AppUtils.getLockScreenApps(this);
    }

    /**
     * Apps rotated on the lock screen's promo card.
     */
    public List<VirusNagDialog.NagSlide> getTrackedApps() {
        // Same call as getOtherApps, so the lock-screen rotation and the house ad draw on the same
        // apps.
        return AppUtils.getLockScreenApps(this);
    }

    public AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
