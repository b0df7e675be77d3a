/*
 * Tests PinShowActivity, opened by an explicit intent whose "type" and "flag" extras choose its
 * behaviour. Type 0 with no stored PIN runs create and confirm, and type 1 over a stored PIN
 * unlocks. The flag decides whether a right PIN or back leaves the screen. Results are read from
 * the prefs, the lock-time stamp, dialogs and started intents.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The alternate PIN screen, reached by an explicit intent with the extras "type" and "flag".
 */
public class PinShowActivityTest extends PinTestCase {

    private static PinShowActivity open(int type, boolean flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinShowActivity.class)
                .putExtra("type", type).putExtra("flag", flag);
        return Robolectric.buildActivity(PinShowActivity.class, intent).setup().get();
    }

    @Test
    public void createdPinLeadsToRecoveryPromptThenHome() {
        PinShowActivity activity = open(0, false);
        assertEquals(str(R.string.create_passcode), text(activity, R.id.pin_code_step_textview));
        enter(activity, "1357");
        assertEquals(str(R.string.confirm_passcode), text(activity, R.id.pin_code_step_textview));
        long start = System.currentTimeMillis();
        // A matching confirmation does three things at once: it stores the PIN, marks the password
        // as set and stamps the lock time with the current time. The recovery prompt follows
        // because no address is stored.
        enter(activity, "1357");
        assertEquals("1357", prefs().getString("passCode", null));
        assertTrue(Prefs.isPasswordSet());
        assertStamped(start, 0, Prefs.getLockTime());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(shows(prompt, str(R.string.recoveryemailmsg)));

        // Skip sets the skipped mark at once, while Home only starts after a short delay, hence
        // idle(150).
        tap(prompt, str(R.string.skip));
        assertTrue(Prefs.isRecoveryEmailSkipped());
        idle(150);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flagOnlyMarksPasswordSetAndBackFinishes() {
        prefs().edit().putString("passCode", "1357").apply();
        // With flag true, a right PIN only marks the password as set. Nothing starts, the screen
        // stays open, and back closes it.
        PinShowActivity activity = open(1, true);
        enter(activity, "1357");
        assertTrue(Prefs.isPasswordSet());
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With flag false, back keeps the screen open and stamps the lock time with the current
        // time instead.
        activity = open(1, false);
        long start = System.currentTimeMillis();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertStamped(start, 0, Prefs.getLockTime());
    }

    @Test
    public void forgotWithoutRecoveryAddressSaysUnableToSend() throws Exception {
        prefs().edit().putString("passCode", "1357").apply();
        PinShowActivity activity = open(1, false);
        // The three-dot icon opens the forgot-PIN dialog. Accepting it with no recovery address
        // stored gives unable_to_send, as read back by RecoveryEmailTest.message().
        activity.findViewById(R.id.three_dot_icon).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm, str(R.string.activity_dialog_content)));
        tap(confirm, str(R.string.activity_dialog_accept));
        assertEquals(str(R.string.unable_to_send), RecoveryEmailTest.message());
    }
}
