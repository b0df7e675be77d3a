/*
 * Handles a broadcast by checking whether the accessibility service class appears among running
 * services and, when it does not, flips a stored preference and posts a high-priority notification
 * that opens HomeActivity. isServiceRunning supplies that check. onReceive first builds the tap
 * intent and the large icon, then picks a channel-based or compat builder by API level and posts
 * under notificationId.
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

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.w4b.ui.HomeActivity;

import androidx.core.app.NotificationCompat;

public class AccessbilityNotifyBroadcast extends BroadcastReceiver {
    /**
     * Fixed id for the posted notification; WaterReminderReceiver uses the same value, so a post
     * from either receiver replaces the other's notification rather than adding a second one.
     */
    public int notificationId = 3658;

    /**
     * Returns true when any running service's component class name equals the fully qualified name
     * of cls; with no match or an empty list it returns false. Since API 26 the system lists only
     * the caller's own services here.
     */
    public boolean isServiceRunning(Class<?> cls, Context context) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Built before the service check even though it is used only when a notification is
        // posted; ACTION_MAIN plus CATEGORY_LAUNCHER mirrors a launcher start of HomeActivity.
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent;


            // Request code 0 with an unchanged intent means repeated broadcasts get back the same
            // PendingIntent.
            contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_MUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        if (!isServiceRunning(WhatsBAccessibilityServiceHandler1.class, context)) {

            // Stores the negation of the overlay-off flag into the accessibility-button-off flag:
            // overlay-off true gives button-off false.
            Prefs.setAccessibilityButtonOff(!Prefs.isAccessibilityOverlayOff());


            Notification notification;

            NotificationManager notificationManager;
            // Notification channels exist only from API 26, so older releases use the
            // NotificationCompat builder without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);// The user-visible name of the channel.
                String channelId = "WaterReminder";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

                final Notification.Builder builder = new Notification.Builder(context, channelId);
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(icon) /*Notification icon image*/
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                        .setContentIntent(contentIntent);


                builder.setAutoCancel(true);


                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Registering the channel on every post keeps the user's settings, because
                // re-creating an existing channel id does not reset it.
                notificationManager.createNotificationChannel(notificationChannel);
                notification = builder.build();


            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.ic_launcher) /*Notification icon image*/
                        .setLargeIcon(icon)
                        .setContentTitle("Accessbility service is off!")
                        .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                        .setContentIntent(contentIntent);


                builder.setAutoCancel(true);


                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notification = builder.build();


            }
            // Set on the built object so both branches share them; on API 26 and later the
            // channel's importance governs alerting, so these fields take effect on older
            // releases.
            notification.priority = Notification.PRIORITY_MAX;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notificationManager.notify(notificationId, notification);


        }



    }
}
