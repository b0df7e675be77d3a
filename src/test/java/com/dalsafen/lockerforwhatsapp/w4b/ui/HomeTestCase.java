/*
 * Base for the home-screen tests, keeping the ActivityController in home so that helpers and
 * subclasses act on one activity. It fakes the system state HomeActivity checks: the
 * running-service list through the ActivityManager shadow, and a lock time one hour ahead. After
 * each action that posts work, the helpers idle a fixed time so tests can read the result straight
 * away. The dialog and text helpers read the dialog shown last.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the home-screen tests: starts HomeActivity from its intent with the accessibility
 * service running and the PIN just entered, so the home screen itself shows.
 */
public abstract class HomeTestCase extends AppTestCase {
    /**
     * Set by launchHome and null before it, so every non-static helper needs a launch first.
     */
    protected ActivityController<HomeActivity> home;

    /** Lists the accessibility service as running (or not), as the system would. */
    protected static void serviceRunning(boolean running) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // Only the component name is filled in; the service list holds this one entry or nothing.
        info.service = new ComponentName(app, WhatsBAccessibilityServiceHandler1.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Starts the home screen with the service running, the PIN entered and the rate prompt done. */
    protected HomeActivity startHome() {
        // Cleared here; launchHome alone keeps whatever value the application already holds.
        UILApplication.getInstance().rateDialogPending = false;
        serviceRunning(true);
        return launchHome();
    }

    /** Starts the home screen as its intent does, only the PIN gate passed. */
    protected HomeActivity launchHome() {
        // 3,600,000 ms is one hour, far enough ahead that the PIN gate stays passed for the whole
        // test.
        Prefs.setLockTime(System.currentTimeMillis() + 3_600_000L);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // 400 ms lets the start-up fragment transaction and any resume dialog run.
        idle(400);
        return home.get();
    }

    /** Leaves the home screen and comes back to it. */
    protected void resumeHome() {
        // Goes through the full lifecycle back to resumed, so the resume checks run again.
        home.pause().stop().restart().start().resume();
        idle(400);
    }

    protected Fragment shown() {
        return home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps drawer row pos through DrawerAdapter's row click, then lets the navigation run. */
    protected void drawer(int pos) {
        android.widget.ListView list = home.get().drawerList;
        // getView with a null convertView builds a fresh row, and pos must be below the adapter's
        // row count.
        list.getAdapter().getView(pos, null, list).performClick();
        idle(400);
    }

    /** Draws frames while time passes, so the drawer's slide runs to its end. */
    protected void frames() {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms each give 640 ms, enough for the drawer slide to finish.
        for (int i = 0; i < 40; i++) {
            home.get().getWindow().getDecorView().draw(canvas);
            idle(16);
        }
    }

    /** Taps a button of an alert dialog and lets its click message run. */
    protected static void press(Dialog d, int which) {
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        // Handles both framework and AppCompat alert dialogs; the click message runs during the
        // 100 ms idle.
        idle(100);
    }

    protected static Dialog dialog() {
        // The latest dialog shown, which may already have been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** All texts shown in the dialog, one after the other. */
    protected static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    protected static void collect(View view, StringBuilder out) {
        // Buttons are TextViews too, so their labels are collected; a newline after each text
        // stops contains from matching across two texts.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
