/*
 * Compares the intent's action string with the two constants; any other action is ignored.
 */
package com.dalsafen.lockerforwhatsapp.w4b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lock.AppUtils;
import app.lock.Constants;

/**
 * Actions of the "accessibility is off" notification: Allow opens the accessibility settings,
 * Deny only removes the notification.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Constants.actionAllow.equals(action)) {
            // Settings open first, and then the notification is removed, so it does not remain
            // once the user is sent to grant access.
            AppUtils.openAccessibilitySettings(context, false);
            AppUtils.cancelNotification(context);
        } else if (Constants.actionDeny.equals(action)) {
            AppUtils.cancelNotification(context);
        }
    }
}
