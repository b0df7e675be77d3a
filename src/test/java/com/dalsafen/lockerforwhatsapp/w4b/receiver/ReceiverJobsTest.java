/*
 * Checks the receivers behind the app's accessibility reminders. BootReceiver and OnPowerChanged
 * post an ongoing notice when a service check fails; its Deny action only removes it, while Allow
 * also opens the system accessibility settings. WaterReminderReceiver, first scheduled by Splash,
 * posts a second notice when the service is not running and reschedules itself an hour ahead
 * either way. AccessbilityNotifyBroadcast posts that notice on demand. The tests send broadcasts,
 * idle the main looper so receivers and posted work run, and inspect the shadow notification and
 * alarm managers.
 */
package com.dalsafen.lockerforwhatsapp.w4b.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.w4b.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.w4b.ui.ShowViewTransparent;
import com.dalsafen.lockerforwhatsapp.w4b.ui.Splash;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The "service off" notices, their actions and the hourly reminder alarm.
 */
public class ReceiverJobsTest extends AppTestCase {
    /**
     * The ids the service-off notice and the reminder notice are posted under; both lookups below
     * depend on them.
     */
    private static final int NOTICE = android.R.attr.id;
    private static final int REMINDER = 3658;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

    /** Boot and power change post the notice; Deny removes it, Allow opens the settings too. */
    @Test
    public void serviceOffNoticeAndItsActions() throws Exception {
        // Sent as a broadcast, so it reaches the receiver through its registration; idle(10) lets
        // it run.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        Notification notice = notices.getNotification(NOTICE);
        assertEquals("my_channel_01", notice.getChannelId());
        // The channel is checked on its own, because the notice only names it.
        assertTrue(ctx.getSystemService(NotificationManager.class).getNotificationChannel("my_channel_01") != null);
        assertEquals("Accessibility servie is off!", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ctx.getString(R.string.accessibility_service_des), notice.extras.getString(Notification.EXTRA_TEXT));
        // The ongoing flag keeps the notice from being swiped away.
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(ctx.getString(R.string.allow), notice.actions[0].title.toString());
        assertEquals(ctx.getString(R.string.deny), notice.actions[1].title.toString());

        // Deny is actions[1]: it must cancel the notice and start no activity.
        notice.actions[1].actionIntent.send();
        idle(10);
        assertNull(notices.getNotification(NOTICE));
        assertNull(nextStarted());

        // A power change posts the notice again, so Allow is tried on a fresh one.
        ctx.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(10);
        notices.getNotification(NOTICE).actions[0].actionIntent.send();
        idle(10);
        assertNull(notices.getNotification(NOTICE));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        // Allow also sets openHomeOnConnect, which makes the service open the home screen when it
        // next connects.
        assertTrue(WhatsBAccessibilityServiceHandler1.openHomeOnConnect);
        // After 700 ms a delayed start of ShowViewTransparent follows the settings screen.
        idle(700);
        assertEquals(ShowViewTransparent.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Silent only while the service is both enabled and switched on for this app. */
    @Test
    public void noticeOnlyWhenACheckFails() {
        android.accessibilityservice.AccessibilityServiceInfo info = new android.accessibilityservice.AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(ctx, WhatsBAccessibilityServiceHandler1.class));
        android.view.accessibility.AccessibilityManager manager = ctx.getSystemService(android.view.accessibility.AccessibilityManager.class);
        // An enabled manager listing this service passes one check, and the component's default
        // enabled state passes the other, so no notice is posted.
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        // The receivers are called directly here, so the notices can be checked without idling.
        new BootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, notices.size());

        // Disabling the service component fails one check, which is enough for a notice even
        // though the manager still lists the service.
        ctx.getPackageManager().setComponentEnabledSetting(new ComponentName(ctx, WhatsBAccessibilityServiceHandler1.class),
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        new OnPowerChanged().onReceive(ctx, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(notices.getNotification(NOTICE) != null);
    }

    /** Splash sets the alarm 20 min ahead; when it fires the notice is posted and the next alarm is an hour ahead. */
    @Test
    public void reminderAlarmFromSplash() throws Exception {
        // Read before setup so the 20-minute trigger can be compared; the 5000 ms tolerance covers
        // setup time. Example: a start of 1,000,000 ms expects a trigger near 2,200,000 ms.
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(start + 20 * 60000, alarm.getTriggerAtMs(), 5000);
        // The pending intent's saved intent shows what the alarm will deliver: this action,
        // WaterReminderReceiver and request code 785.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("sytweak.accessbility", fired.getAction());
        assertEquals(WaterReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(785, shadowOf(alarm.operation).getRequestCode());

        // Sending the pending intent by hand stands for the alarm going off; no running service is
        // listed, so the receiver sees the service as off.
        alarm.operation.send();
        idle(10);
        Notification notice = notices.getNotification(REMINDER);
        assertEquals("WaterReminder", notice.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ctx.getSystemService(NotificationManager.class).getNotificationChannel("WaterReminder").getImportance());
        assertEquals("Accessbility service is off!", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ctx.getString(R.string.message_accessbility_restart), notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        // 3600000 ms is one hour, measured from now with 5 s tolerance.
        assertEquals(System.currentTimeMillis() + 3600000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 5000);
    }

    /** While the service runs no notice is posted, but the next alarm is still set. */
    @Test
    public void reminderReschedulesWhileServiceRuns() {
        // Listing the accessibility service as running is what makes the receiver skip the notice.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(ctx, WhatsBAccessibilityServiceHandler1.class);
        shadowOf(ctx.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // The same component and action the alarm uses, so the receiver gets the intent it gets
        // when the alarm fires.
        ctx.sendBroadcast(new Intent(ctx, WaterReminderReceiver.class).setAction("sytweak.accessbility"));
        idle(10);
        assertEquals(0, notices.size());
        assertEquals(System.currentTimeMillis() + 3600000, alarms.getNextScheduledAlarm().getTriggerAtMs(), 5000);
    }

    /** The manual notice has the service text and sets no alarm. */
    @Test
    public void manualServiceOffNotice() {
        ctx.sendBroadcast(new Intent(ctx, AccessbilityNotifyBroadcast.class));
        idle(10);
        Notification notice = notices.getNotification(REMINDER);
        assertEquals("Accessbility service is off!", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ctx.getString(R.string.accessibility_service_des), notice.extras.getString(Notification.EXTRA_TEXT));
        // No alarm afterwards shows that this broadcast only posts the notice and does not start
        // the hourly cycle.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
