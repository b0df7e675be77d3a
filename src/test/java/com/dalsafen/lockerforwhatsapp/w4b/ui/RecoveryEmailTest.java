/*
 * Walks the lock screen's forgot-PIN flow from its three-dot menu to the message dialog, and
 * checks the mail the server writes to its outbox. forgotAndAccept opens a fresh lock screen,
 * picks the menu item and accepts the question. message() waits until the latest dialog is no
 * longer the progress dialog, then reads its text. Each refusal changes one precondition: no
 * recovery address, a localhost address, or no active network.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * "Forgot PIN" on the lock screen mails the stored PIN to the recovery address through the
 * recovery API (the stand-in server here), or says why it cannot.
 */
public class RecoveryEmailTest extends PinTestCase {

    /** Opens the lock screen, picks the forgot item of its three-dot menu and accepts. */
    private static void forgotAndAccept() {
        // A fresh lock screen per call, so every attempt starts from the menu.
        PasscodeLockActivityWithBiomatric lock =
                Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class).setup().get();
        lock.findViewById(R.id.three_dot_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with item 0, the forgot entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.activity_dialog_content), ((TextView) forgot.findViewById(R.id.titleMessage)).getText().toString());
        forgot.findViewById(R.id.txtOk).performClick();
        // Accepting closes the question before the request is made.
        assertFalse(forgot.isShowing());
    }

    /** The text of the message dialog the app shows last, once the request has been answered. */
    static String message() throws InterruptedException {
        // The progress dialog stays the latest dialog while the request runs; waitFor polls until
        // another dialog replaces it.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.titleMessage)).getText().toString();
    }

    @Test
    public void forgotMenuMailsPinToRecoveryAddress() throws Exception {
        startServer();
        // The PIN is put straight into the preferences under "passCode", the value the mail body
        // must contain.
        prefs().edit().putString("passCode", "2468").apply();
        Prefs.setRecoveryEmail("me@example.com");
        forgotAndAccept();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(str(R.string.email_txt_sucess) + " me@example.com", message());
        // The progress dialog is closed once the answer arrives.
        assertFalse(progress.isShowing());
        String mail = new String(Files.readAllBytes(server.getOutbox().toPath()));
        assertTrue(mail, mail.contains("To: me@example.com") && mail.contains("Your passcode is 2468"));
    }

    @Test
    public void recoveryMailRefusals() throws Exception {
        startServer();
        prefs().edit().putString("passCode", "2468").apply();
        // No recovery address set yet, so the answer is unable_to_send.
        forgotAndAccept();
        assertEquals(str(R.string.unable_to_send), message());

        Prefs.setRecoveryEmail("me@localhost");
        forgotAndAccept();
        assertEquals(str(R.string.went_univer), message());
        // No outbox file means no mail was written for this refusal.
        assertFalse(server.getOutbox().exists());

        Prefs.setRecoveryEmail("me@example.com");
        // A null active network gives internet_error, and again no mail reaches the outbox.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        forgotAndAccept();
        assertEquals(str(R.string.internet_error), message());
        assertFalse(server.getOutbox().exists());
    }
}
