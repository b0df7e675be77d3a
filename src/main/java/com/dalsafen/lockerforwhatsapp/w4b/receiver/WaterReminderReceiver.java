/*
 * On each broadcast, posts an "accessibility service is off" notification when the accessibility
 * service class is not listed among running services, then arms the next alarm through
 * AppRotationHelper. scheduleNextReminder runs after the service check whatever its result, so
 * each completed delivery sets up another one an hour later. Both API branches post under
 * notificationId and the shared "WaterReminder" channel.
 */
package com.dalsafen.lockerforwhatsapp.w4b.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.w4b.ui.HomeActivity;

import app.reminder.AppRotationHelper;

import androidx.core.app.NotificationCompat;

public class WaterReminderReceiver extends BroadcastReceiver {
    /**
     * Same id as AccessbilityNotifyBroadcast uses, so the two receivers replace each other's
     * notification instead of stacking them.
     */
    public int notificationId = 3658;

    /**
     * Matches services by fully qualified class name and returns false when nothing matches; since
     * API 26 the system reports only the caller's own services.
     */
    public boolean isServiceRunning(Class<?> cls, Context context) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules the next reminder one hour (3600000 ms) from now.
     */
    public final void scheduleNextReminder(Context context) {
        // Based on wall-clock time at delivery, so a broadcast handled at 10:00:00.000 yields a
        // trigger at 11:00:00.000; any lateness in delivery carries forward into the next trigger.
        long nextTrigger = System.currentTimeMillis() + 3600000L;
        AppRotationHelper.setExactAlarm(context, nextTrigger);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged at error level on every delivery, whether or not a notification follows.
        Log.e("service is working->","service is working->on_receive");
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent;


            // Request code 0 with an unchanged intent means later deliveries get back the same
            // PendingIntent.
            contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_MUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        if (!isServiceRunning(WhatsBAccessibilityServiceHandler1.class, context)) {

            // Writes the negation of the overlay-off flag, so true there becomes false for the
            // button flag.
            Prefs.setAccessibilityButtonOff(!Prefs.isAccessibilityOverlayOff());

            // Both branches use the restart message as both the short text and the expanded text;
            // only API 26 and later attach the "WaterReminder" channel, which is shared with
            // AccessbilityNotifyBroadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);// The user-visible name of the channel.
                String channelId = "WaterReminder";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

                final Notification.Builder builder = new Notification.Builder(context, channelId);
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(icon) /*Notification icon image*/
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.message_accessbility_restart))
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                        .setContentIntent(contentIntent);


                builder.setAutoCancel(true);


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Re-creating an existing channel id leaves the user's settings for it intact, so
                // doing this on every delivery does not reset them.
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = builder.build();
                // These legacy fields drive alerting only before API 26; on newer releases the
                // channel's high importance takes over.
                notification.priority = Notification.PRIORITY_MAX;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notificationManager.notify(notificationId, notification);

            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.ic_launcher) /*Notification icon image*/
                        .setLargeIcon(icon)
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.message_accessbility_restart))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                        .setContentIntent(contentIntent);


                builder.setAutoCancel(true);


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = builder.build();
                // Same priority and sound and vibrate defaults as the channel branch, applied here
                // where they take effect.
                notification.priority = Notification.PRIORITY_MAX;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notificationManager.notify(notificationId, notification);

            }

        }
        // Sits outside the service check, so the hour-later alarm is set even when no notification
        // was posted.
        scheduleNextReminder(context);
    }
}
