/*
 * On each delivered broadcast, posts the accessibility reminder through AppUtils when either
 * accessibility check reports false.
 */
package com.dalsafen.lockerforwhatsapp.w4b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lock.AppUtils;

import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

public class OnPowerChanged extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A single false check triggers the notification; both must report enabled to skip it.
        if (!WhatsBAccessibilityServiceHandler1.isAccessibilityEnabled(context) || !WhatsBAccessibilityServiceHandler1.isAccessibilityEnabledForPackage(context)) {
            AppUtils.showAccessibilityNotification(context);

        }

    }
}
