/*
 * Covers the overlay lock the accessibility service shows over the target app on the keyguard.
 * lock() creates PIN 1234 on the PIN screen, connects the service, turns the app lock on and opens
 * the target app; relock() leaves for another app and returns. Unlocking updates the stored lock
 * time, last-locked time and rate time, and the tests read these against ShadowSystem's clock,
 * which idle() moves. Forgot-PIN questions are found as the latest ConfirmDialog, and fingerprint
 * unlock depends on the sensor shadow and the "fingure_auth" setting.
 */
package com.lib.managers;

import static android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.w4b.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.w4b.ui.RateUsDialog;
import com.lib.views.KeyboardView;

import java.nio.file.Files;

import dialogs.ConfirmDialog;

import keys.KeyButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystem;

/**
 * The overlay lock screen the service shows over the target app on the keyguard, unlocked
 * with the PIN created on the PIN screen. The app's clock is the one idle() moves.
 */
@Config(instrumentedPackages = {"app.lock", "com.dalsafen.lockerforwhatsapp.w4b", "com.lib.managers"})
public class OverlayLockTest extends AppTestCase {
    private final Context app = RuntimeEnvironment.getApplication();
    private WhatsBAccessibilityServiceHandler1 svc;
    private AppLockActivityOverLay overlay;

    // Digits map to the KeyButton tags BUTTON_0 to BUTTON_9; the idle lets the key ripple finish
    // before the PIN is acted on.
    private static void type(View keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            keyboard.findViewWithTag(KeyButton.valueOf("BUTTON_" + digit)).performClick();
        }
        idle(KeyboardView.RIPPLE_DURATION);
    }

    private void open(String pkg, String cls) {
        // Only package and class names are set; the service decides from these whether the target
        // app came to the front.
        AccessibilityEvent e = new AccessibilityEvent(TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(cls);
        svc.onAccessibilityEvent(e);
    }

    /** PIN 1234 created on the PIN screen, then the target app opened on the keyguard with the whole-app lock on. */
    private void lock() {
        View keys = Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class).setup().get()
                .findViewById(R.id.pin_code_keyboard_view);
        // Typed twice, with a pause between, to enter the new PIN and then confirm it.
        type(keys, "1234");
        idle(500);
        type(keys, "1234");
        svc = Robolectric.setupService(WhatsBAccessibilityServiceHandler1.class);
        svc.onServiceConnected();
        Prefs.setAppLockEnabled(true);
        // Restricted input mode makes the opened app count as being on the keyguard, where the
        // overlay is shown.
        shadowOf(app.getSystemService(KeyguardManager.class)).setInRestrictedInputMode(true);
        open("com.whatsapp.w4b", "com.whatsapp.HomeActivity");
        overlay = svc.lockOverlay;
        assertEquals(View.VISIBLE, overlay.rootView.getVisibility());
    }

    /** The user leaves the target app and comes back: the overlay shows again. */
    private void relock() {
        // Another app comes to the front first, so returning to the target counts as opening it
        // again.
        open("com.android.chrome", "org.chromium.chrome.browser.ChromeTabbedActivity");
        open("com.whatsapp.w4b", "com.whatsapp.HomeActivity");
    }

    // Depth-first search for the first TextView with exactly the given text, or null.
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The service's "forgot PIN" question, shown over other apps. */
    private Dialog forgotDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        // The dialog's window type must equal the overlay root's, the type checked again in the
        // first test.
        assertEquals(2032, dialog.getWindow().getAttributes().type);
        assertNotNull(findText(dialog.getWindow().getDecorView(), app.getString(R.string.activity_dialog_content)));
        return dialog;
    }

    @Test
    public void pinFromThePinScreenUnlocksTheOverlay() {
        lock();
        assertEquals(2032, ((WindowManager.LayoutParams) overlay.rootView.getLayoutParams()).type);
        // Showing the overlay stamps the last-locked time with the current clock.
        assertEquals(ShadowSystem.currentTimeMillis(), Prefs.getLastLockedTime());

        // A wrong PIN keeps the overlay up; the right one hides it, stamps the lock time, resets
        // last-locked to 0 and puts the rate time one day ahead.
        type(overlay.keyboardView, "1111");
        assertEquals(View.VISIBLE, overlay.rootView.getVisibility());
        type(overlay.keyboardView, "1234");
        assertEquals(View.GONE, overlay.rootView.getVisibility());
        long now = ShadowSystem.currentTimeMillis();
        assertEquals(now, Prefs.getLockTime());
        assertEquals(0, Prefs.getLastLockedTime());
        assertEquals(now + 24 * 3600_000L, Prefs.getRateAppMilliSec());
    }

    @Test
    public void forgotPinAsksToMailItAndSendsIt() throws Exception {
        lock();
        // Three wrong PINs in a row bring up the forgot question.
        for (int i = 0; i < 3; i++) type(overlay.keyboardView, "1111");
        Dialog ask = forgotDialog();
        ask.dismiss();

        overlay.threeDotIcon.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Dialog again = forgotDialog();
        // The menu path builds a new question rather than reopening the dismissed one.
        assertNotSame(ask, again);

        startServer();
        Prefs.setRecoveryEmail("me@example.com");
        findText(again.getWindow().getDecorView(), app.getString(R.string.activity_dialog_accept)).performClick();
        // ProgressDialog is an AlertDialog, so the latest alert dialog is the progress one until
        // the result dialog replaces it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.email_txt_sucess) + " me@example.com", shadowOf(result).getMessage().toString());
        String mail = Files.readString(server.getOutbox().toPath());
        assertTrue(mail, mail.contains("me@example.com") && mail.contains("1234"));
    }

    @Test
    public void dueRatePromptOpensAfterUnlockUnlessNeverAsk() {
        lock();
        // A rate time one millisecond in the past is due: unlocking starts RateUsDialog and moves
        // the rate time nine days ahead.
        Prefs.setRateAppMilliSec(ShadowSystem.currentTimeMillis() - 1);
        type(overlay.keyboardView, "1234");
        assertEquals(RateUsDialog.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ShadowSystem.currentTimeMillis() + 9 * 24 * 3600_000L, Prefs.getRateAppMilliSec());

        // -1 means never ask: unlocking starts nothing and leaves the value as it is.
        Prefs.setRateAppMilliSec(-1);
        relock();
        type(overlay.keyboardView, "1234");
        assertEquals(View.GONE, overlay.rootView.getVisibility());
        assertNull(nextStarted());
        assertEquals(-1, Prefs.getRateAppMilliSec());
    }

    @Test
    public void fingerprintUnlocksTheOverlayOnlyWhenTheSettingAllows() {
        lock();
        ShadowFingerprintManager sensor = Shadow.extract(svc.getSystemService(FingerprintManager.class));
        // Hardware present and one enrolled fingerprint make the fingerprint icon appear the next
        // time the overlay shows.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        relock();
        assertEquals(View.VISIBLE, overlay.fingerprintImageView.getVisibility());
        // A successful scan hides the overlay and stamps the lock time, the same as a correct PIN.
        sensor.authenticationSucceeds();
        assertEquals(View.GONE, overlay.rootView.getVisibility());
        assertEquals(ShadowSystem.currentTimeMillis(), Prefs.getLockTime());

        // With the setting off, the icon stays hidden even though the sensor is ready.
        UILApplication.getInstance().getSettings().edit().putBoolean("fingure_auth", false).commit();
        relock();
        assertEquals(View.GONE, overlay.fingerprintImageView.getVisibility());
    }
}
