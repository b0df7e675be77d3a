/*
 * Drives the PIN lock activity under Robolectric, typing on its keypad through the PinTestCase
 * helpers and then checking the step label, the stored "passCode", toasts, dialogs, the biometric
 * prompt and whether the activity finishes. Each test builds its start state directly. It writes
 * the PIN and recovery address into the app prefs and sets static flags on Constants, HomeActivity
 * and the accessibility handler, instead of going through the screens that would normally set
 * them. Lock-time stamps are checked against the real clock, so tests take "start" just before the
 * step that should stamp.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.widget.TextView;

import app.lock.Constants;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The PIN gate of the app's screens, creating, entering and changing the PIN, the
 * biometric prompt and the recovery-e-mail prompt after an unlock.
 */
public class PasscodeLockTest extends PinTestCase {

    /**
     * setup() runs the activity through create, start and resume, so any prompt or dialog raised
     * on first display already exists when this returns; a null intent gives the activity no
     * extras.
     */
    private static PasscodeLockActivityWithBiomatric lock(Intent intent) {
        return Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class, intent).setup().get();
    }

    private static PasscodeLockActivityWithBiomatric lock() {
        return lock(null);
    }

    /**
     * Writing "passCode" straight into the prefs skips the create flow, so the activity opens on
     * the unlock step; an empty address is what makes the unlock end in the recovery-address
     * prompt.
     */
    private static void storePin(String pin, String email) {
        prefs().edit().putString("passCode", pin).apply();
        Prefs.setRecoveryEmail(email);
    }

    /** The lock screen intent the activity started, or null; other starts are dropped. */
    private static Intent lockStarted(Activity from) {
        // Each nextStarted call consumes one started intent, so this loop drains every start
        // recorded so far. Starts of other screens are thrown away, and a later call sees only
        // starts made after this one.
        for (Intent intent; (intent = nextStarted(from)) != null; ) {
            if (PasscodeLockActivityWithBiomatric.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The prompt counts as shown when the androidx biometric fragment is attached under its tag.
     */
    private static boolean biometricShown(PasscodeLockActivityWithBiomatric activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") != null;
    }

    @Test
    public void homeAsksPinOnlyAfterLockWindowAndSkipFlagsSkipOnce() {
        // Resume is held back so the lock time can be set before the first onResume runs its
        // check.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start();
        Prefs.setLockTime(System.currentTimeMillis() - 600);
        HomeActivity home = controller.resume().get();
        // The default of true makes this pass only if the extra is present and false.
        assertFalse(lockStarted(home).getBooleanExtra("isClearStorage", true));

        controller.pause();
        // With the last lock only 100 ms old no lock screen starts, while at 600 ms one did.
        Prefs.setLockTime(System.currentTimeMillis() - 100);
        controller.resume();
        assertNull(lockStarted(home));

        Prefs.setLockTime(System.currentTimeMillis() - 600);
        // The lock time stays 600 ms old through the loop. Each flag must suppress exactly one
        // resume check: the first pause/resume starts nothing, and the second finds the flag spent
        // and starts the lock again.
        Runnable[] skips = {
            () -> Constants.shouldRelock = true,
            () -> HomeActivity.sSkipResumeCheck = true,
            () -> Constants.interstitialShown = true,
            () -> WhatsBAccessibilityServiceHandler1.openHomeOnConnect = true
        };
        for (Runnable skip : skips) {
            skip.run();
            controller.pause().resume();
            assertNull(lockStarted(home));
            controller.pause().resume();
            assertNotNull(lockStarted(home));
        }
    }

    @Test
    public void createAsksPinTwiceAndStoresIt() {
        Prefs.setRecoveryEmail("me@example.com");
        PasscodeLockActivityWithBiomatric lock = lock();
        assertEquals(str(R.string.create_passcode), text(lock, R.id.pin_code_step_textview));
        // The fingerprint hint stays hidden while a PIN is being created.
        assertFalse(lock.findViewById(R.id.pin_code_fingerprint_textview).isShown());
        enter(lock, "1234");
        assertEquals(str(R.string.confirm_passcode), text(lock, R.id.pin_code_step_textview));
        // press, not enter, so the shake animation can be seen on the keypad before the one-second
        // clear runs.
        press(lock, "1235");
        assertNotNull(lock.findViewById(R.id.keyboardLayout).getAnimation());
        idle(1000);
        assertEquals(str(R.string.confirm_passcode), text(lock, R.id.pin_code_step_textview));
        // A mismatched confirmation keeps the confirm step and stores nothing.
        assertFalse(prefs().contains("passCode"));
        // Back on the confirm step goes back to the create step instead of leaving the screen.
        lock.onBackPressed();
        idle(1000);
        assertEquals(str(R.string.create_passcode), text(lock, R.id.pin_code_step_textview));

        enter(lock, "4321");
        enter(lock, "4321");
        assertEquals("4321", prefs().getString("passCode", null));
        assertEquals(str(R.string.passcode_set), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void rightPinUnlocksAndThirdWrongPinOffersRecovery() {
        storePin("1234", "me@example.com");
        PasscodeLockActivityWithBiomatric lock = lock();
        assertEquals(str(R.string.pin_code_step_unlock), text(lock, R.id.pin_code_step_textview));
        enter(lock, "1111");
        enter(lock, "2222");
        // The dialog present after two misses is kept so that an identity check proves the third
        // miss opened a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        enter(lock, "3333");
        AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forgot != before && forgot.isShowing());
        assertEquals(str(R.string.activity_dialog_title), ((TextView) forgot.findViewById(R.id.title)).getText().toString());
        forgot.findViewById(R.id.txtCancel).performClick();
        assertFalse(forgot.isShowing());
        // Cancelling the recovery dialog leaves the lock open for another try.
        assertFalse(lock.isFinishing());

        long start = System.currentTimeMillis();
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        // A right PIN stamps the lock time with the current time (offset 0) and leaves the stored
        // PIN as it was.
        assertStamped(start, 0, Prefs.getLockTime());
        assertEquals("1234", prefs().getString("passCode", null));
    }

    /** House ad on the unlock step: when no banner fills, the house-ad card shows a picked app. */
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void unlockStepFallsBackToHouseAd() {
        storePin("1234", "me@example.com");
        // The PlayServicesPresent shadow makes the banner get requested at all. Failing loads then
        // force the fallback, and idle(10) lets the failure callback run.
        MobileAds.setLoadsFail(true);
        PasscodeLockActivityWithBiomatric lock = lock();
        idle(10);
        assertEquals(View.GONE, lock.findViewById(R.id.banner_bottom).getVisibility());
        assertEquals(View.VISIBLE, lock.adCustomView.getVisibility());
        assertFalse(((TextView) lock.findViewById(R.id.title)).getText().toString().isEmpty());
    }

    @Test
    public void backGoesHomeOrReturnsToClearStorageCaller() {
        storePin("1234", "me@example.com");
        ActivityController<PasscodeLockActivityWithBiomatric> controller =
                Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class).setup();
        // A plain lock with no caller sends the user to the launcher (a HOME-category start) on
        // back and finishes itself.
        controller.get().onBackPressed();
        assertTrue(nextStarted(controller.get()).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(controller.get().isFinishing());
        controller = Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class).setup();
        // Leaving the screen through pause and stop also finishes it, so the lock is not left in
        // the back stack.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());

        // A 600 ms old lock time makes Appbackup ask for the lock with request code 201 on
        // opening.
        Prefs.setLockTime(System.currentTimeMillis() - 600);
        Appbackup backup = Robolectric.buildActivity(Appbackup.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(201, request.requestCode);
        // The lock is opened with the very intent Appbackup sent, so it sees the caller's extras.
        PasscodeLockActivityWithBiomatric lock = lock(request.intent);
        lock.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
        // The RESULT_OK reply, handed back to Appbackup, makes that caller finish as well.
        shadowOf(backup).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(backup.isFinishing());
    }

    @Test
    public void drawerChangesPinWithoutBiometricShortcut() {
        storePin("1234", "me@example.com");
        biometrics(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long start = System.currentTimeMillis();
        // Drawer row 8 starts the change-PIN lock and stamps the lock time 2000 ms ahead of now;
        // idle(300) lets the delayed start run.
        home.selectDrawerItem(8);
        idle(300);
        Intent change = lockStarted(home);
        assertStamped(start, 2000, Prefs.getLockTime());
        PasscodeLockActivityWithBiomatric lock = lock(change);
        // Biometrics are available here, yet the change flow shows no prompt, so the old PIN must
        // be typed.
        assertFalse(biometricShown(lock));
        assertEquals(str(R.string.pin_code_step_unlock), text(lock, R.id.pin_code_step_textview));
        enter(lock, "1234");
        // After the old PIN is accepted, the same screen moves on to creating the new one, and a
        // matching pair replaces the stored PIN with the passcode_changed toast.
        assertEquals(str(R.string.create_passcode), text(lock, R.id.pin_code_step_textview));
        enter(lock, "5678");
        enter(lock, "5678");
        assertEquals("5678", prefs().getString("passCode", null));
        assertEquals(str(R.string.passcode_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());

        // Reusing the change intent shows that backing out of a change finishes the screen and
        // restamps the lock time with the current time.
        lock = lock(change);
        start = System.currentTimeMillis();
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        assertStamped(start, 0, Prefs.getLockTime());
    }

    @Test
    public void biometricPromptUnlocksUnlessSwitchedOff() {
        storePin("1234", "me@example.com");
        biometrics(true);
        long start = System.currentTimeMillis();
        PasscodeLockActivityWithBiomatric lock = lock();
        // With biometrics available and nothing switched off, the prompt opens as soon as the lock
        // shows.
        assertTrue(biometricShown(lock));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(100);
        assertTrue(lock.isFinishing());
        assertStamped(start, 0, Prefs.getLockTime());

        // "fingure_auth" lives in the settings prefs, which are not the ones holding "passCode";
        // false there keeps the prompt from opening.
        UILApplication.getInstance().getSettings().edit().putBoolean("fingure_auth", false).apply();
        assertFalse(biometricShown(lock()));
    }

    @Test
    public void cancelledPromptComesBackInLockModeUnlessAdIsReady() {
        storePin("1234", "me@example.com");
        biometrics(true);
        // isLock together with a package marks a lock raised over the chat app, not the app's own
        // screens.
        Intent intent = new Intent().putExtra("isLock", true).putExtra("pkg", Constants.whatsAppPackage);
        PasscodeLockActivityWithBiomatric lock = lock(intent);
        // After a cancel the prompt comes back: a second session exists for the success call to
        // complete, and that success finishes the lock and leaves inVoipCall set.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "");
        idle(100);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(100);
        assertTrue(lock.isFinishing());
        assertTrue(WhatsBAccessibilityServiceHandler1.inVoipCall);

        lock(intent);
        // With an ad marked ready before the cancel, the prompt does not return, and the cancel
        // consumes the flag.
        Constants.adReadyFlag = true;
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "");
        idle(100);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(Constants.adReadyFlag);
    }

    @Test
    public void unlockWithoutEmailOffersSetupOrSkip() {
        storePin("1234", "");
        PasscodeLockActivityWithBiomatric lock = lock();
        enter(lock, "1234");
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The skipped mark is set as soon as the prompt opens, before any button is pressed, and
        // the lock stays open behind it.
        assertTrue(shows(prompt, str(R.string.recoveryemailmsg)));
        assertTrue(Prefs.isRecoveryEmailSkipped());
        assertFalse(lock.isFinishing());
        tap(prompt, str(R.string.setup));
        assertEquals(PasswordActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
        assertTrue(lock.isFinishing());

        // Clearing the mark lets the second run reach the prompt again.
        Prefs.setRecoveryEmailSkipped(false);
        lock = lock();
        enter(lock, "1234");
        long start = System.currentTimeMillis();
        tap(ShadowDialog.getLatestDialog(), str(R.string.skip));
        // Skip first stamps the lock time 1000 ms ahead. About 150 ms later Home starts and the
        // stamp is replaced by the current time.
        assertStamped(start, 1000, Prefs.getLockTime());
        idle(150);
        assertEquals(HomeActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
        assertStamped(start, 0, Prefs.getLockTime());
        assertTrue(lock.isFinishing());
    }
}
