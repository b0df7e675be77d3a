/*
 * Runs when its broadcast arrives and posts the accessibility reminder through AppUtils if either
 * accessibility check reports false.
 */
package com.dalsafen.lockerforwhatsapp.w4b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lock.AppUtils;

import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Either check failing is enough; the notification is skipped only when both report
        // enabled.
        if (!WhatsBAccessibilityServiceHandler1.isAccessibilityEnabled(context) || !WhatsBAccessibilityServiceHandler1.isAccessibilityEnabledForPackage(context)) {
            AppUtils.showAccessibilityNotification(context);

        }

    }
}
