/*
 * Covers the system "Manage space" entry, the PIN screen it leads to and the two clear-data
 * screens. SpaceManager forwards to SpaceProtect with extras that depend on whether a PIN is
 * stored. The right PIN opens Appbackup, and the PIN screen's forgot flow sends the recovery mail
 * and shows a message dialog with a banner. forgotAndAccept clears AppUtils.messageDialog first
 * and waits for it to be set again. The size labels are filled in the background, so the tests
 * poll with waitFor until sized() sees a value after the label.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lock.AppUtils;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.nio.file.Files;

import keys.KeyButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The system's "Manage space" entry, its PIN screen and the clear data / cache screens;
 * the PIN screen's forgot flow with the recovery-mail API and the dialog banner.
 */
public class SpaceTest extends AppTestCase {
    /**
     * The app's preference store, holding "passCode"; the alternate screen must empty it.
     */
    private final SharedPreferences prefs = UILApplication.getInstance().getPreferences();

    /**
     * The "flag" extra decides whether Back closes the PIN screen.
     */
    private static SpaceProtect pinScreen(boolean flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceProtect.class).putExtra("flag", flag);
        return Robolectric.buildActivity(SpaceProtect.class, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Manage space opens the PIN screen, in create mode only while no PIN is stored, and closes. */
    @Test
    public void manageSpaceOpensPinScreen() {
        SpaceManager manager = Robolectric.buildActivity(SpaceManager.class).setup().get();
        Intent next = nextStarted(manager);
        assertEquals(SpaceProtect.class.getName(), next.getComponent().getClassName());
        // With no stored PIN the PIN screen is asked for type 0 and no flag, marked as coming from
        // manage space, and started in a cleared new task.
        assertEquals(0, next.getIntExtra("type", -1));
        assertFalse(next.getBooleanExtra("flag", true));
        assertTrue(next.getBooleanExtra("from_sapce_manage", false));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(manager.isFinishing());

        prefs.edit().putString("passCode", "1234").commit();
        manager = Robolectric.buildActivity(SpaceManager.class).setup().get();
        // Once a PIN is stored, the type extra is left out.
        assertFalse(nextStarted(manager).hasExtra("type"));
    }

    /** The stored PIN opens Appbackup; Back without "flag" stamps the lock time and stays, with it closes. */
    @Test
    public void pinOpensClearScreenBackRules() {
        prefs.edit().putString("passCode", "1234").commit();
        SpaceProtect screen = pinScreen(false);
        View keys = screen.findViewById(R.id.pin_code_keyboard_view);
        for (KeyButton key : new KeyButton[]{KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3, KeyButton.BUTTON_4}) {
            // Each key is found by its KeyButton tag in the keyboard view.
            keys.findViewWithTag(key).performClick();
        }
        // The entered PIN is checked after a short delay, so the clock moves before the start is
        // read.
        idle(200);
        assertEquals(Appbackup.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = pinScreen(false);
        long before = System.currentTimeMillis();
        // Without "flag", Back stamps the lock time with at least the time read just before and
        // keeps the screen open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(Prefs.getLockTime() >= before);
        screen = pinScreen(true);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** Forgot mails the PIN through the API; the message dialog's banner: hidden when it fails, shown when it loads. */
    @Test
    public void forgotMailsPinWithBannerInDialog() throws Exception {
        startServer();
        prefs.edit().putString("passCode", "1234").commit();
        // Ad loads set to fail, so the message dialog's banner frame must stay GONE.
        MobileAds.setLoadsFail(true);
        SpaceProtect screen = pinScreen(false);
        Dialog message = forgotAndAccept(screen);
        // No recovery address is stored yet, so this first attempt ends in unable_to_send.
        assertEquals(screen.getString(R.string.unable_to_send), text(message.findViewById(R.id.titleMessage)));
        assertEquals(View.GONE, message.findViewById(R.id.id_FrameLayout_adp).getVisibility());

        // Loads succeed from here, so the banner frame of the second dialog is VISIBLE.
        MobileAds.setLoadsFail(false);
        Prefs.setRecoveryEmail("me@example.com");
        message = forgotAndAccept(screen);
        assertEquals(screen.getString(R.string.email_txt_sucess) + " me@example.com", text(message.findViewById(R.id.titleMessage)));
        assertEquals(View.VISIBLE, message.findViewById(R.id.id_FrameLayout_adp).getVisibility());
        String mail = new String(Files.readAllBytes(server.getOutbox().toPath()));
        assertTrue(mail, mail.contains("To: me@example.com") && mail.contains("Your passcode is 1234"));
    }

    private static Dialog forgotAndAccept(SpaceProtect screen) throws Exception {
        // Cleared so waitFor below sees the dialog of this attempt, not the one left from an
        // earlier call.
        AppUtils.messageDialog = null;
        screen.findViewById(R.id.pin_code_forgot_textview).performClick();
        // The accept button is found by its text anywhere in the question's decor view.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.activity_dialog_accept)).performClick();
        waitFor(() -> AppUtils.messageDialog != null);
        // A short idle lets the dialog finish its banner setup before the caller reads it.
        idle(10);
        return AppUtils.messageDialog;
    }

    /** True once the size measured in the background is shown after the label. */
    private static boolean sized(TextView view, int label) {
        // The label alone means the size is still being measured; a space after it means a value
        // has been appended.
        return text(view).startsWith(view.getContext().getString(label) + " ");
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Sizes shown; clear cache empties it; clear data asks first, then wipes the app's data and closes. */
    @Test
    public void clearCacheThenData() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.bin");
        // A 2048-byte cache file, so the cache label shows exactly that size formatted.
        Files.write(cached.toPath(), new byte[2048]);
        Appbackup screen = Robolectric.buildActivity(Appbackup.class).setup().get();
        TextView data = screen.findViewById(R.id.clear_data);
        TextView cache = screen.findViewById(R.id.clear_cache);
        waitFor(() -> sized(data, R.string.data_size_label) && sized(cache, R.string.cache_size_label));
        assertEquals(screen.getString(R.string.cache_size_label) + " " + Formatter.formatFileSize(screen, 2048), cache.getText().toString());

        cache.performClick();
        // The clear-cache row is disabled once clearing is done, which is the point where the file
        // is gone and the size reads zero.
        waitFor(() -> !screen.findViewById(R.id.ll_clear_cache).isEnabled());
        assertFalse(cached.exists());
        assertEquals(screen.getString(R.string.cache_size_label) + " " + Formatter.formatFileSize(screen, 0), cache.getText().toString());

        screen.findViewById(R.id.ll_clear_data).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.del_confirm_title), shadowOf(confirm).getTitle().toString());
        assertEquals(screen.getString(R.string.del_confirm_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The data wipe runs after a delay of about a second; the screen then finishes and
        // ActivityManager records that user data was cleared.
        idle(1100);
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }

    /** The alternate screen clears data without asking: both stores and the files go, and it closes. */
    @Test
    public void alternateScreenClearsData() throws Exception {
        prefs.edit().putString("passCode", "1234").commit();
        // A file in the files directory that the wipe must delete, along with the stored PIN.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Selected_Chat");
        Files.write(saved.toPath(), new byte[16]);
        ManageSpaceActivity screen = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        TextView data = screen.findViewById(R.id.clear_data);
        waitFor(() -> sized(data, R.string.data_size_label));
        // No confirm dialog here: a single click clears and closes the screen.
        screen.findViewById(R.id.ll_clear_data).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertFalse(saved.exists());
        assertNull(prefs.getString("passCode", null));
    }
}
