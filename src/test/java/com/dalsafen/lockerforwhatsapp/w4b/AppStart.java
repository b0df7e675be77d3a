/*
 * Walks the app's first screens under Robolectric and prints each one. It builds Splash, lets its
 * timers run, prints the visible texts of its window, then builds whichever activity it started,
 * for at most three screens. The loop stops early when a screen starts nothing.
 */
package com.dalsafen.lockerforwhatsapp.w4b;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.w4b.ui.Splash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: the launcher activity Splash with the manifest's
 * UILApplication, then each screen the app opens next, printing what each one shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
        for (int screen = 0; screen < 3 && activity != null; screen++) {
            // 500 ms lets posted work settle before printing; the 2000 ms after it gives delayed
            // navigation time to fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            show(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Starts made through the application context are recorded on the application's
            // shadow, not the activity's, so both are checked.
            if (next == null) next = shadowOf(activity.getApplication()).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            // An intent without an explicit component makes getComponent() return null, and this
            // line throws.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName()) ;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getApplication().getClass().getSimpleName()
                + ") title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view is skipped along with its whole subtree, so only what is shown gets
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
