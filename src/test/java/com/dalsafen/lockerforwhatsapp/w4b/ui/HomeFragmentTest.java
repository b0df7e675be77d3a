/*
 * Covers HomeFragment and the ChatLockUnlockFragment it opens for removing chats. Chats are stored
 * with AppUtils.saveSelectedChats before the activity starts, so the first list shows them, and
 * are read back with loadSelectedChats to check what a click stored. Row views are built straight
 * from the adapters with getView, so clicks act on fresh views bound to the same data. Menu clicks
 * go through the activity's shadow and are followed by an idle so that transactions and dialogs
 * finish.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

import java.util.ArrayList;
import java.util.List;

import model.ChatItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The saved chats on the home screen, their lock switches, the menu and chat removal. */
public class HomeFragmentTest extends HomeTestCase {

    /**
     * Only names are set; every other field keeps ChatItem's defaults, and the tests take each
     * chat to start unlocked.
     */
    private static void save(String... names) {
        List<ChatItem> chats = new ArrayList<>();
        for (String name : names) {
            ChatItem chat = new ChatItem();
            chat.setName(name);
            chats.add(chat);
        }
        AppUtils.saveSelectedChats(RuntimeEnvironment.getApplication(), chats);
    }

    private static List<ChatItem> saved() {
        return AppUtils.loadSelectedChats(RuntimeEnvironment.getApplication());
    }

    private HomeFragment startWith(String... names) {
        save(names);
        startHome();
        return (HomeFragment) shown();
    }

    private void menu(int id) {
        shadowOf(home.get()).clickMenuItem(id);
        // 400 ms lets the fragment transactions and dialogs posted by the menu item run.
        idle(400);
    }

    @Test
    public void homeListsTheSavedChats() {
        HomeFragment f = startWith("Alice", "Bob");
        assertEquals(2, f.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, f.listView.getVisibility());
        assertEquals(View.GONE, f.emptyView.getVisibility());
        assertEquals(View.VISIBLE, f.accessibilityHint.getVisibility());
        // accessCount is 1 whenever chats exist (two here) and 0 when the list is empty, so it is
        // not a count of chats.
        assertEquals(1, Constants.accessCount);
        assertTrue(f.selectItem.isVisible());
        assertFalse(f.appLockSwitch.isChecked());
        assertEquals(View.VISIBLE, f.appLockLayout.getVisibility());
    }

    @Test
    public void homeWithoutChatsShowsTheEmptyText() {
        HomeFragment f = startWith();
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
        assertEquals(View.GONE, f.listView.getVisibility());
        assertEquals(View.GONE, f.accessibilityHint.getVisibility());
        assertEquals(0, Constants.accessCount);
        assertFalse(f.selectItem.isVisible());
    }

    @Test
    public void rowSwitchLocksAndUnlocksAChat() {
        // Bob is also stored as the locked package name; locking his row clears that preference to
        // an empty string, as checked below.
        Prefs.setLockedPackageName("Bob");
        HomeFragment f = startWith("Alice", "Bob");
        // Position 1 is Bob; the switch writes the lock flag into the saved list for that chat
        // only, and a second click clears it again.
        View lock = f.listView.getAdapter().getView(1, null, f.listView).findViewById(R.id.chat_item_lock);
        lock.performClick();
        assertEquals("Locked successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(saved().get(1).isLocked());
        assertFalse(saved().get(0).isLocked());
        assertEquals("", Prefs.getLockedPackageName());
        lock.performClick();
        assertEquals("Unlocked successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(saved().get(1).isLocked());
    }

    @Test
    public void appLockSwitchTurnsWholeAppLockOn() {
        HomeFragment f = startWith("Alice");
        f.appLockSwitch.performClick();
        assertTrue(Prefs.isAppLockEnabled());
        // App lock is stored both in Prefs and in the application's "app_lock" setting; turning it
        // on hides the switch row and the recommend menu item.
        assertTrue(UILApplication.getInstance().getSettings().getBoolean("app_lock", false));
        assertEquals(View.GONE, f.appLockLayout.getVisibility());
        assertFalse(f.recommendItem.isVisible());
    }

    @Test
    public void addButtonOpensTheChatAppInAddMode() {
        HomeFragment f = startWith();
        // With no chat app installed, tapping add must not leave skipNextLock set.
        f.getView().findViewById(R.id.fab).performClick();
        assertFalse("no chat app to open: the interstitial skip is not left armed", Constants.skipNextLock);

        ComponentName main = installChatApp();
        f.getView().findViewById(R.id.fab).performClick();
        Intent started = nextStarted(home.get());
        assertEquals(main, started.getComponent());
        // Only these three flags are compared; any others on the launch intent are masked out.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, started.getFlags() & flags);
        assertTrue(Prefs.isChatAccess());
        assertTrue(Constants.skipNextLock);
        assertEquals("chats", Prefs.getLastText());
        // Lock time is set about one second ahead of now; the 500 to 1000 ms range allows for time
        // spent in the test.
        long ahead = Prefs.getLockTime() - System.currentTimeMillis();
        assertTrue("lock time about now + 1 s: " + ahead, ahead > 500 && ahead <= 1000);
    }

    @Test
    public void hintOpensAccessibilityHelp() {
        HomeFragment f = startWith("Alice");
        f.accessibilityHint.performClick();
        Dialog help = dialog();
        // Cancel only closes the help, while give_permission closes it, opens accessibility
        // settings, sets openHomeOnConnect and starts ShowViewTransparent about 700 ms later.
        help.findViewById(R.id.cancel).performClick();
        assertFalse(help.isShowing());

        f.accessibilityHint.performClick();
        dialog().findViewById(R.id.give_permission).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted(home.get()).getAction());
        assertTrue(WhatsBAccessibilityServiceHandler1.openHomeOnConnect);
        idle(700);
        assertEquals(ShowViewTransparent.class.getName(), nextStarted(home.get()).getComponent().getClassName());
    }

    @Test
    public void menuOpensRemoveScreenAndTogglesMainLock() {
        HomeFragment f = startWith("Alice");
        // Each click on the main lock item flips the "app_lock" boolean in getPreferences and
        // checks the menu item to match.
        menu(R.id.mainlock);
        assertTrue(UILApplication.getInstance().getPreferences().getBoolean("app_lock", false));
        assertTrue(((HomeFragment) shown()).mainLockItem.isChecked());
        menu(R.id.mainlock);
        assertFalse(UILApplication.getInstance().getPreferences().getBoolean("app_lock", false));

        menu(R.id.select);
        ChatLockUnlockFragment remove = (ChatLockUnlockFragment) shown();
        // The remove screen gets the very same chatList object through its arguments.
        assertSame(f.chatList, remove.getArguments().getSerializable("chat_list"));
        assertEquals(1, remove.chatListView.getAdapter().getCount());
        // Drawer row 0 and a resume both leave the remove screen shown, with no home stacked on
        // top of it.
        drawer(0);
        resumeHome();
        assertSame("no home stacked on the remove screen", remove, shown());
    }

    @Test
    public void recommendationFromMenuTurnsAppLockOn() {
        HomeFragment f = startWith("Alice");
        menu(R.id.recommend_applock);
        String text = texts(dialog());
        assertTrue(text.contains(str(R.string.recommend_thankyou)));
        assertFalse(text.contains(str(R.string.thankyou_title)));
        press(dialog(), Dialog.BUTTON_POSITIVE);
        assertTrue(Prefs.isAppLockEnabled());
        assertEquals(View.GONE, f.appLockLayout.getVisibility());

        // Once app lock is on, the menu item opens no new dialog, so the latest dialog stays the
        // same object.
        Dialog before = dialog();
        menu(R.id.recommend_applock);
        assertSame("app lock on: no dialog", before, dialog());
    }

    @Test
    public void removeScreenDeletesTheSelectedChats() {
        Prefs.setLockedPackageName("Bob");
        startWith("Alice", "Bob", "Carol");
        menu(R.id.select);
        ChatLockUnlockFragment remove = (ChatLockUnlockFragment) shown();
        remove.unlockButton.performClick();
        assertEquals("No chat selected.", ShadowToast.getTextOfLatestToast());

        // The select-all row is the checkbox's parent, and it is tapped instead of the box itself.
        View selectAll = (View) remove.selectAllCheck.getParent();
        selectAll.performClick();
        assertTrue(remove.selectAllCheck.isChecked());
        CheckBox alice = remove.chatAdapter.getView(0, null, remove.chatListView).findViewById(R.id.chat_select_check);
        alice.performClick();
        // Select-all follows the row boxes: clearing one row clears it and ticking all again sets
        // it. The third click leaves Alice unticked, so Bob and Carol are the ones removed.
        assertFalse("one cleared: select-all off", remove.selectAllCheck.isChecked());
        alice.performClick();
        assertTrue("all ticked again: select-all on", remove.selectAllCheck.isChecked());
        alice.performClick();

        remove.unlockButton.performClick();
        // Plural wording for two selected chats; the next test checks the singular wording for
        // one.
        assertTrue(texts(dialog()).contains("Unlock the selected chats?"));
        press(dialog(), Dialog.BUTTON_POSITIVE);
        idle(400);
        assertEquals("Removed Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());
        assertEquals("Alice", saved().get(0).getName());
        // Removing Bob also clears the locked package name that matched him.
        assertEquals("", Prefs.getLockedPackageName());
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(1, ((HomeFragment) shown()).listView.getAdapter().getCount());
    }

    @Test
    public void removeAskedForOneChatUsesSingularAndNoKeepsIt() {
        startWith("Alice", "Bob");
        menu(R.id.select);
        ChatLockUnlockFragment remove = (ChatLockUnlockFragment) shown();
        remove.chatAdapter.getView(1, null, remove.chatListView).findViewById(R.id.chat_select_check).performClick();
        remove.unlockButton.performClick();
        assertTrue(texts(dialog()).contains("Unlock the selected chat?"));
        // The negative button keeps both chats and stays on the remove screen.
        press(dialog(), Dialog.BUTTON_NEGATIVE);
        assertEquals(2, saved().size());
        assertSame(remove, shown());
    }
}
