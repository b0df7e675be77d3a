/*
 * Schedules a reminder broadcast through AlarmManager and chooses which promoted app a nag dialog
 * shows. The alarm methods share the static waterReminderIntent: initAlarm fills it lazily,
 * rescheduleAlarm cancels it and then calls setExactAlarm to set it again, and
 * scheduleWaterReminder drives that path with a time 20 minutes ahead. App picking comes in two
 * forms: pickApp draws random entries from the application's "other apps" list, looking for one
 * that is not installed, while pickTrackedApp walks the tracked list against a show-status map
 * persisted under "App_Track_Info". That map moves each entry between upcoming, showing and shown,
 * and findActiveApp, allTrackedAppsDone, resetAllToUpcoming and saveTrackInfo read or change it.
 */
package app.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.VirusNagDialog;

import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.receiver.WaterReminderReceiver;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AppRotationHelper {
    /**
     * Reset to zero by pickApp and incremented for each installed draw in pickUninstalledApp,
     * which gives up with null once it exceeds the list size; being static, it is shared by every
     * caller.
     */
    public static int retryCount;
    /**
     * Null until initAlarm runs; rescheduleAlarm and setExactAlarm both call initAlarm when it is
     * null, so cancelling and setting use the same broadcast.
     */
    public static PendingIntent waterReminderIntent;
    /**
     * Set by initAlarm and, in this class, read only by rescheduleAlarm to cancel; setExactAlarm
     * gets its manager from the application instead.
     */
    public static AlarmManager alarmManager;

    /**
     * Builds the reminder broadcast with Constants.reminderRequestCode as its request code. Cancelling
     * it later depends on that request code and the action staying the same. On Android S and
     * later the intent is created mutable; on older versions it updates the current one.
     */
    public static void initAlarm(Context context) {
        Intent intent = new Intent(context, WaterReminderReceiver.class);
        intent.setAction("sytweak.accessbility");
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
            waterReminderIntent = PendingIntent.getBroadcast(context,
                    Constants.reminderRequestCode, intent, flag);
        }

        else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
            waterReminderIntent = PendingIntent.getBroadcast(context,
                    Constants.reminderRequestCode, intent,flag);
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    /**
     * The cancel step sits inside the try, so any exception there is printed and setExactAlarm
     * still runs with the new time.
     */
    public static void rescheduleAlarm(Context context, long timeInMilli) {
        try {

            if (waterReminderIntent == null)
                initAlarm(context);

            alarmManager.cancel(waterReminderIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        setExactAlarm(context, timeInMilli);
    }

    /**
     * Installed means getPackageInfo returned normally; only NameNotFoundException is treated as
     * not installed, and other exceptions propagate to the caller.
     */
    public static boolean isAppInstalled(Context context, String packageId) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Resetting the counter gives each top-level pick a fresh retry budget before the recursive
     * search starts.
     */
    public static VirusNagDialog.NagSlide pickApp(Context context) {
        retryCount = 0;
        return pickUninstalledApp(context);
    }

    /**
     * Each draw is independent, so the same entry can come up more than once. An installed draw
     * bumps retryCount and recurses. With three entries all installed, the counter climbs 0 to 4
     * over five draws, and the fifth returns null because 4 > 3.
     */
    public static VirusNagDialog.NagSlide pickUninstalledApp(Context context) {
        List<VirusNagDialog.NagSlide> otherApps = UILApplication.getInstance().getOtherApps();
        // An empty list returns here, before randomIndex, whose nextInt bound would otherwise be
        // zero and throw.
        if (otherApps.size() == 0)
            return null;
        int index = randomIndex(otherApps.size());

        boolean isInstalled = isAppInstalled(context, otherApps.get(index).getPackageId());
        if (retryCount > otherApps.size())
            return null;
        else if (isInstalled) {

            retryCount++;
            return pickUninstalledApp(context);
        } else {
            return otherApps.get(index);
        }

    }


    /**
     * Returns the promoted app to show. An uninstalled app still inside its 24-hour window comes
     * first. Otherwise the first tracked app not yet shown nor installed is returned, and it becomes
     * the new showing entry.
     */
    public static VirusNagDialog.NagSlide pickTrackedApp(Context context) {

        // Starts empty and is replaced by the persisted map when loading succeeds; a load failure
        // is printed and leaves the empty map.
        LinkedHashMap<String, VirusNagDialog.AppLockTracker> trakingMap = new LinkedHashMap<String, VirusNagDialog.AppLockTracker>();
        Object savedObject = null;
        try {
            savedObject = AppUtils.loadObject("App_Track_Info", context);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (savedObject != null)
            trakingMap = (LinkedHashMap<String, VirusNagDialog.AppLockTracker>) savedObject;

        // With updateFlag true, findActiveApp changes no status; it only gives the id of an
        // uninstalled app that is still showing inside its 24-hour window.
        String activeId = findActiveApp(context, trakingMap, true);


        List<VirusNagDialog.NagSlide> trackedApps = UILApplication.getInstance().getTrackedApps();
        for (int i = 0; i < trackedApps.size(); i++) {

            // When an active id exists, the loop only looks for its match; other entries are
            // passed over without a tracker lookup.
            if (activeId != null && trackedApps.get(i).getPackageId().equals(activeId))
                return trackedApps.get(i);

            if (activeId == null) {

                VirusNagDialog.AppLockTracker appInTracker = trakingMap.get(trackedApps.get(i).getPackageId());

                // A showing entry whose start is more than 86,400,000 ms (24 hours) ago becomes
                // shown and is saved at once. Shown at time t and checked at t + 25 hours, it
                // expires.
                if (appInTracker.getShowStatus().equals(Constants.statusShowing) && (appInTracker.getTime() + (long) 24 * 60 * 60 * 1000) < System.currentTimeMillis()) {

                    appInTracker.setShowStatus(Constants.statusShown);
                    saveTrackInfo(context, trakingMap);
                }
                // Shown or installed apps are skipped, so the first tracked app that is neither
                // one is the one returned below.
                if (appInTracker.getShowStatus().equals(Constants.statusShown) || isAppInstalled(context, trackedApps.get(i).getPackageId())) {
                    if (i == trackedApps.size() - 1) {  // this is last item
                        // The reset is only checked when the last tracked app is reached while
                        // already shown or installed.
                        if (allTrackedAppsDone(context, trakingMap)) {
                            resetAllToUpcoming(trakingMap);
                            saveTrackInfo(context, trakingMap);
                            // After resetAllToUpcoming every entry is upcoming, so this call returns the
                            // first tracked app not installed; with every tracked app installed
                            // there is none, and null is returned.
                            return allTrackedAppsDone(context, trakingMap) ? null : pickTrackedApp(context);
                        }
                    }

                    continue;
                }


                // The chosen app starts its 24-hour window now, and the map is saved before
                // returning so the next call finds it through findActiveApp.
                appInTracker.setTime(System.currentTimeMillis());
                appInTracker.setShowStatus(Constants.statusShowing);
                saveTrackInfo(context, trakingMap);
                return trackedApps.get(i);


            }


        }
        // Null when the active id is not among the tracked apps, when the list is empty, when all
        // are shown but not all done, or when every tracked app is installed.
        return null;
    }

    /**
     * The bound reduces to size, giving a uniform index from 0 to size - 1; size must be positive.
     */
    public static int randomIndex(int size) {
        Random random = new Random();
        return random.nextInt((size - 1) - 0 + 1) + 0;
    }

    /**
     * Reads the platform's status bar dimension; the result stays 0 when the identifier is not
     * found or the lookup throws NotFoundException.
     */
    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        Resources resources = ctx.getResources();

        int resourceId = 0;
        try {
            resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = ctx.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * True when every entry is installed or already shown; stops at the first uninstalled entry
     * not yet shown, and an empty map gives true. Keys are cast to String and values to
     * AppLockTracker.
     */
    public static boolean allTrackedAppsDone(Context context, Map trakingMap) {
        boolean isAllDone = true;
        Set entries = trakingMap.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            VirusNagDialog.AppLockTracker appLockTracker = (VirusNagDialog.AppLockTracker) entry.getValue();
            if (!isAppInstalled(context, (String) entry.getKey()) && !appLockTracker.getShowStatus().equals(Constants.statusShown)) {
                isAllDone = false;
                break;
            }
        }
        return isAllDone;
    }

    /**
     * Builds a store details URL from the package id plus one of two fixed referrer strings chosen
     * by isNagBanner. NEW_TASK is added for a non-Activity context, which startActivity needs when
     * called from outside an activity.
     */
    public static void openPlayStore(Context mContext, String appPackageName, boolean isNagBanner) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + (isNagBanner ? "&referrer=utm_source%3Dandroid_app_locker_for_whatschatapp_bottom_ads%26utm_medium%3Dinside_android_app%26utm_term%3Dlfw%26utm_content%3Dlfw_data%26utm_campaign%3Dandroid_app_locker_for_whatschatapp_install_nag_bottom_ads%26anid%3Dadmob" : "&referrer=utm_source%3Dandroid_app_locker_for_whatschatapp_list_ads%26utm_medium%3Dinside_android_app%26utm_term%3Dlfw_sys_family%26utm_content%3Dlfw_data_sys_family%26utm_campaign%3Dandroid_app_locker_for_whatschatapp_install_nag_list_ads%26anid%3Dadmob")));
        if (!(mContext instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * RTC_WAKEUP with setExactAndAllowWhileIdle fires at the given wall-clock time and can wake
     * the device even while idle; the intent is created first if it is still null.
     */
    public static void setExactAlarm(Context context, long timeInMilli) {
        AlarmManager alarmManager = UILApplication.getInstance().getAlarmManager(context);
        if (waterReminderIntent == null)
            initAlarm(context);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilli, waterReminderIntent);
    }

    /**
     * The next reminder is 20 minutes from now: called at 10:05 it targets 10:25. It goes through
     * rescheduleAlarm, so the earlier alarm is cancelled first.
     */
    public static void scheduleWaterReminder(Context context) {
        //In time here: calculate new time to reschedule water reminder
        Calendar cal = Calendar.getInstance();
        //Calculate time here in next 20 minute


        cal.add(Calendar.MINUTE, 20);


        System.out.println("Time here in update water reboot= " + cal.getTime());
        rescheduleAlarm(context, cal.getTimeInMillis());
    }


    /**
     * Installed apps are skipped. With updateFlag true, returns the first key that is showing and
     * started under 24 hours ago. With false, every uninstalled showing entry becomes shown in the
     * map, nothing is saved, and the result is null. A LinkedHashMap argument keeps insertion
     * order.
     */
    public static String findActiveApp(Context context, Map trakingMap, boolean updateFlag) {
        Set entries = trakingMap.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (isAppInstalled(context, (String) entry.getKey())) {
                continue;
            }
            VirusNagDialog.AppLockTracker appInTracker = (VirusNagDialog.AppLockTracker) entry.getValue();
            if (updateFlag && appInTracker.getShowStatus().equals(Constants.statusShowing) && (appInTracker.getTime() + (long) 24 * 60 * 60 * 1000) > System.currentTimeMillis()) {
                return (String) entry.getKey();
            } else if (!updateFlag && appInTracker.getShowStatus().equals(Constants.statusShowing)) {
                appInTracker.setShowStatus(Constants.statusShown);
            }

            System.out.println(entry.getKey() + " = "
                    + entry.getValue());
        }
        return null;
    }

    /**
     * Writes under the same key pickTrackedApp loads; a failure is printed and swallowed, so
     * changes made in memory may not be stored.
     */
    public static void saveTrackInfo(Context context, LinkedHashMap<String, VirusNagDialog.AppLockTracker> trakingMap) {
        try {
            if (Constants.debugMode)
                Log.e("SavingSerializedObject_6", "" + trakingMap);
            AppUtils.saveObject(context, "App_Track_Info", trakingMap);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sets every entry to upcoming in place, installed ones included, and always returns null;
     * callers must save the map themselves.
     */
    public static String resetAllToUpcoming(Map trakingMap) {
        Set entries = trakingMap.entrySet();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            VirusNagDialog.AppLockTracker appInTracker = (VirusNagDialog.AppLockTracker) entry.getValue();
            appInTracker.setShowStatus(Constants.statusUpcoming);
            System.out.println(entry.getKey() + " = "
                    + entry.getValue());
        }

        return null;
    }

}
