/*
 * Shared helpers for the PIN, splash and recovery-address tests, built on AppTestCase. They type
 * digits on the keypad, read strings and views, and find dialog views by their text. They also
 * switch the shadow biometric support on or off and check lock-time stamps against a window taken
 * from the real clock.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import java.util.ArrayList;

import keys.KeyButton;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/**
 * Helpers of the PIN, splash and recovery-e-mail tests: typing on the keypad, reading texts,
 * tapping dialog buttons by their label, and checking times stamped from the real clock.
 */
public abstract class PinTestCase extends AppTestCase {

    /**
     * The prefs that hold "passCode". These are not the settings prefs that hold "fingure_auth".
     */
    static SharedPreferences prefs() {
        return UILApplication.getInstance().getPreferences();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the digits on the screen's keypad. */
    static void press(Activity activity, String digits) {
        View keyboard = activity.findViewById(R.id.pin_code_keyboard_view);
        for (char digit : digits.toCharArray()) {
            // digit - '0' indexes KeyButton.values(), so '7' selects the constant at index 7, and
            // the keypad button is found by that constant as its tag. Input must be '0' to '9'
            // only; any other character gives a wrong or negative index.
            keyboard.findViewWithTag(KeyButton.values()[digit - '0']).performClick();
        }
    }

    /** Taps the PIN and waits until a wrong entry has been cleared. */
    static void enter(Activity activity, String pin) {
        press(activity, pin);
        // One second is enough for the shake and reset after a wrong entry, so the next entry
        // starts on a cleared keypad.
        idle(1000);
    }

    /** Taps the view of the dialog that shows the given label. */
    static void tap(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the label, ignoring case. The first
        // match is clicked, and no match throws IndexOutOfBoundsException.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Both conditions are needed: a dismissed dialog still holds its views.
        return dialog.isShowing() && !found.isEmpty();
    }

    static void biometrics(boolean available) {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(BiometricManager.class))).setCanAuthenticate(available);
    }

    /** Asserts that a time was stamped as now + offset while the code ran after start. */
    static void assertStamped(long start, long offset, long time) {
        // The stamp must fall between start + offset and now + offset. For example, with start
        // 1000, offset 2000 and now 1500, only times from 3000 to 3500 pass. The message reports
        // time - start for diagnosis.
        assertTrue("stamp " + (time - start), time >= start + offset && time <= System.currentTimeMillis() + offset);
    }
}
