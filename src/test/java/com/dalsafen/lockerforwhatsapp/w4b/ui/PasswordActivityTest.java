/*
 * Tests the recovery-address screen. Device accounts are seeded through the shadow AccountManager,
 * and the test checks which address the field starts with. Saves go through the button, and the
 * outcome is read from the field's error, the address stored in Prefs, the toast, and the screen
 * that is started or whether the activity finishes.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Entering and changing the recovery e-mail, and the checks on the address.
 */
public class PasswordActivityTest extends PinTestCase {

    private static PasswordActivity open(Intent intent) {
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    private static EditText field(PasswordActivity activity) {
        return activity.findViewById(R.id.et_email);
    }

    /**
     * Replaces the field's whole text and presses save, so validation runs on exactly the given
     * string.
     */
    private static void save(PasswordActivity activity, String email) {
        field(activity).setText(email);
        activity.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void saveStoresAccountAddressAndOpensHome() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Of the two accounts, only the com.google one named with an address ends up in the field.
        shadowOf(accounts).addAccount(new Account("me@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("Phone", "com.local"));
        PasswordActivity activity = open(null);
        assertEquals("me@example.com", field(activity).getText().toString());

        long start = System.currentTimeMillis();
        // The pre-filled address is saved without editing. It stamps the lock time 1000 ms ahead
        // and starts Home as a fresh task.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(str(R.string.security_email_set), ShadowToast.getTextOfLatestToast());
        assertEquals("me@example.com", Prefs.getRecoveryEmail());
        assertStamped(start, 1000, Prefs.getLockTime());
        Intent home = nextStarted(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking lets other flags be present, but both NEW_TASK and CLEAR_TASK must be set.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeShowsStoredAddressAndRefusesBadOnes() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.com", "com.google"));
        Prefs.setRecoveryEmail("old@example.com");
        // With isEmailChange false the field starts empty even though an address is stored and an
        // account exists. With true it shows the stored address, not the account's.
        assertEquals("", field(open(new Intent().putExtra("isEmailChange", false))).getText().toString());
        PasswordActivity activity = open(new Intent().putExtra("isEmailChange", true));
        assertEquals("old@example.com", field(activity).getText().toString());

        // Blank-only input gets the empty-address error, not the invalid one.
        save(activity, "   ");
        assertEquals(str(R.string.error_empty_email), field(activity).getError().toString());
        for (String bad : new String[] {"me@example", ".me@example.com", "me..x@example.com", "me@example.c"}) {
            // The error is cleared first so that each bad address has to set it anew; the bad
            // address is used as the failure message.
            field(activity).setError(null);
            save(activity, bad);
            assertEquals(bad, str(R.string.error_invalid_email), String.valueOf(field(activity).getError()));
        }
        // No rejected input reaches Prefs, and the screen stays open.
        assertEquals("old@example.com", Prefs.getRecoveryEmail());
        assertFalse(activity.isFinishing());

        // Surrounding spaces are trimmed before the address is stored.
        save(activity, " new.name@example.org ");
        assertEquals(str(R.string.security_email_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("new.name@example.org", Prefs.getRecoveryEmail());
        assertTrue(activity.isFinishing());
    }
}
