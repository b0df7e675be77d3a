/*
 * Drives WhatsBAccessibilityServiceHandler1 with hand-built AccessibilityEvents and a fake window
 * tree. It checks when the service asks for the PIN screen, the lock time and last package it
 * records in Prefs, how it adds chats in add-chat mode, and its status checks. goHome re-arms the
 * lock; event sends window, click or notification events carrying texts. openConversation sets a
 * window root holding the title before sending the conversation event, and saveChat appends to the
 * saved chat list. lockShown takes the next started activity off the queue, so each assertion sees
 * only starts made since the previous check. Because time moves only through idle(), lock times
 * compare exactly with now().
 */
package com.dalsafen.lockerforwhatsapp.w4b.service;

import static android.view.accessibility.AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
import static android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED;
import static android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.LockAction;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.AppTestCase;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.w4b.ui.PasscodeLockActivityWithBiomatric;

import java.util.Collections;
import java.util.List;

import keys.KeyButton;

import model.ChatItem;

import passcode.PasscodeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * The accessibility service driven by hand-made events, as the system delivers them.
 * The app's packages are instrumented so that their clock is the one idle() moves.
 */
@Config(instrumentedPackages = {"app.lock", "com.dalsafen.lockerforwhatsapp.w4b", "com.lib.managers"})
public class AccessibilityServiceTest extends AppTestCase {
    // The package the service guards; events from LAUNCHER and SYSTEMUI stand for leaving it or
    // tapping outside it.
    static final String TARGET = "com.whatsapp.w4b";
    static final String LAUNCHER = "com.google.android.apps.nexuslauncher";
    static final String SYSTEMUI = "com.android.systemui";

    private final Context app = RuntimeEnvironment.getApplication();
    private WhatsBAccessibilityServiceHandler1 svc;

    // Reads the shadow clock that idle() moves, so values compare exactly with what the
    // instrumented app code stored.
    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    private void connect() {
        // Nothing binds the service in a test, so onServiceConnected is called by hand; connection
        // work such as opening home runs there.
        svc = Robolectric.setupService(WhatsBAccessibilityServiceHandler1.class);
        svc.onServiceConnected();
    }

    /** The user goes to the home screen, which re-arms the lock. */
    private void goHome() {
        // A launcher window leaves the target app, so the target's next window event counts as
        // coming to front.
        event(TYPE_WINDOW_STATE_CHANGED, LAUNCHER, "com.android.launcher3.Launcher");
    }

    private void event(int type, String pkg, String cls, String... texts) {
        AccessibilityEvent e = new AccessibilityEvent(type);
        e.setPackageName(pkg);
        e.setClassName(cls);
        // The service matches saved chat names against these texts.
        Collections.addAll(e.getText(), texts);
        svc.onAccessibilityEvent(e);
    }

    /** The target app's conversation screen, its title the first TextView of the window. */
    private void openConversation(String title) {
        // A minimal tree, a root holding a bar holding one TextView with the title, is enough for
        // the service to read the chat name from the active window.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo bar = AccessibilityNodeInfo.obtain();
        bar.setClassName("android.view.ViewGroup");
        AccessibilityNodeInfo name = AccessibilityNodeInfo.obtain();
        name.setClassName("android.widget.TextView");
        name.setText(title);
        shadowOf(bar).addChild(name);
        shadowOf(root).addChild(bar);
        // Set before the event, because the service reads the active window while it handles the
        // event.
        shadowOf(svc).setRootInActiveWindow(root);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.Conversation");
    }

    private void saveChat(String name, boolean locked) {
        // Appends to what is already saved, so calls add up in call order.
        List<ChatItem> list = AppUtils.loadSelectedChats(app);
        ChatItem item = new ChatItem();
        item.setName(name);
        item.setLocked(locked);
        list.add(item);
        AppUtils.saveSelectedChats(app, list);
    }

    /** True when the service asked for the lock screen since the last call. */
    private static boolean lockShown() {
        Intent next = nextStarted();
        // Only a start of PasscodeLockActivityWithBiomatric counts; any other start is still taken
        // off the queue and reported as false.
        return next != null && PasscodeLockActivityWithBiomatric.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void connectOpensHomeTracksScreenAndDisconnectCancelsNotice() {
        WhatsBAccessibilityServiceHandler1.openHomeOnConnect = true;
        connect();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Connecting stamps the lock time with the current clock.
        assertEquals(now(), Prefs.getLockTime());
        assertFalse(WhatsBAccessibilityServiceHandler1.openHomeOnConnect);

        saveChat("Sales Team", true);
        // While the screen is off, until USER_PRESENT, a locked chat's row starts nothing; after
        // unlock the same event locks.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(600);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "Sales Team", "hi");
        assertFalse(lockShown());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(10);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "Sales Team", "hi");
        assertTrue(lockShown());

        // The service-off notice is posted first, so onDestroy can be seen cancelling it: one
        // notice before, none after.
        AppUtils.showAccessibilityNotification(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        svc.onDestroy();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void statusChecks() {
        // With no component setting the service counts as enabled; disabling its component in the
        // package manager makes the check false.
        assertTrue(WhatsBAccessibilityServiceHandler1.isAccessibilityEnabled(app));
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, WhatsBAccessibilityServiceHandler1.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(WhatsBAccessibilityServiceHandler1.isAccessibilityEnabled(app));

        // The per-package check reads the accessibility manager instead, which starts disabled
        // with an empty list.
        assertFalse(WhatsBAccessibilityServiceHandler1.isAccessibilityEnabledForPackage(app));
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app, WhatsBAccessibilityServiceHandler1.class));
        AccessibilityManager am = app.getSystemService(AccessibilityManager.class);
        shadowOf(am).setEnabled(true);
        shadowOf(am).setEnabledAccessibilityServiceList(List.of(info));
        assertTrue(WhatsBAccessibilityServiceHandler1.isAccessibilityEnabledForPackage(app));
    }

    @Test
    public void lockedChatLocksFromChatRowConversationAndNotification() {
        connect();
        goHome();
        saveChat("Sales Team", true);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "Sales Team", "hi");
        assertTrue(lockShown());
        // A chat lock sets the lock time 1000 ms ahead; with now at 5000 it stores 6000.
        assertEquals(now() + 1000, Prefs.getLockTime());

        // 2000 ms moves past the quiet period after the last lock, so the next path can lock
        // again.
        idle(2000);
        // A notification from the chat followed by its conversation is the notification path, and
        // it locks the saved chat again.
        event(TYPE_NOTIFICATION_STATE_CHANGED, TARGET, "android.app.Notification", "Message from Sales Team");
        openConversation("Sales Team");
        assertTrue(lockShown());

        saveChat("Ops", true);
        ShadowBuild.setManufacturer("Google");
        event(TYPE_VIEW_CLICKED, LAUNCHER, "android.widget.TextView", "Ops");
        openConversation("Ops");
        assertTrue(lockShown());

        idle(2000);
        // A system UI click whose texts hold the app label, the chat name, the message and
        // Collapse is a tap on that chat's notification; it records the name and sets the
        // chat-locked flag before asking for the PIN.
        event(TYPE_VIEW_CLICKED, SYSTEMUI, "android.widget.FrameLayout", "WhatsApp", "Sales Team", "hi", "Collapse");
        assertEquals("Sales Team", Prefs.getLockedPackageName());
        assertTrue(Prefs.isChatLocked());
        assertTrue("the tap on its notification locks the chat", lockShown());
    }

    /** A saved chat switched off opens without the PIN from its notification, a launcher shortcut and a notification click. */
    @Test
    public void switchedOffChatOpensWithoutPinOnEveryPath() {
        connect();
        goHome();
        saveChat("Sales Team", true);
        saveChat("Ops", false);
        ShadowBuild.setManufacturer("Google");
        idle(1000);
        event(TYPE_NOTIFICATION_STATE_CHANGED, TARGET, "android.app.Notification", "Message from Ops");
        openConversation("Ops");
        // Ops is saved unlocked, so every path must start nothing, and the notification click must
        // leave the chat-locked flag off.
        assertFalse(lockShown());
        event(TYPE_VIEW_CLICKED, LAUNCHER, "android.widget.TextView", "Ops");
        openConversation("Ops");
        assertFalse(lockShown());
        event(TYPE_VIEW_CLICKED, SYSTEMUI, "android.widget.FrameLayout", "WhatsApp", "Ops", "hi", "Collapse");
        assertFalse(Prefs.isChatLocked());
    }

    @Test
    public void chatRowMatchesByExactNameAndLocksOncePerWindow() {
        connect();
        goHome();
        saveChat("Sales Team", true);
        saveChat("Bob", false);
        // Names match exactly and by case: the lower-case row and the saved but unlocked Bob both
        // start nothing.
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "sales team", "hi");
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "Bob", "hi");
        assertFalse(lockShown());

        // A row text made of the name, a comma and more, as here, still matches.
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "Sales Team, group profile icon", "hi");
        assertTrue(lockShown());
        // At 1400 ms after the lock the same row is ignored, and at 1600 ms it locks again.
        idle(1400);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "Sales Team", "hi");
        assertFalse(lockShown());
        idle(200);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "android.widget.FrameLayout", "Sales Team", "hi");
        assertTrue(lockShown());
    }

    @Test
    public void wholeAppLockOnlyWhenTargetComesToFront() {
        connect();
        goHome();
        // With the whole-app lock off, the target coming to front starts nothing.
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        assertFalse(lockShown());
        Prefs.setAppLockEnabled(true);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        assertTrue(lockShown());
        // A whole-app lock sets the lock time 1500 ms ahead, 500 ms more than a chat lock.
        assertEquals(now() + 1500, Prefs.getLockTime());

        idle(3000);
        // The target is still in front, so this event does not count as coming to front and starts
        // nothing. Switching to another app does not lock either; coming back from it does.
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        event(TYPE_WINDOW_STATE_CHANGED, "com.android.chrome", "org.chromium.chrome.browser.ChromeTabbedActivity");
        assertFalse(lockShown());
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        assertTrue(lockShown());
    }

    @Test
    public void leavingRearmsAndShortSystemUiClickDoesNotBlockIt() {
        connect();
        goHome();
        Prefs.setAppLockEnabled(true);
        // With the keyguard in restricted input mode the service shows its overlay view, whose
        // root the test keeps to check visibility later.
        shadowOf(app.getSystemService(KeyguardManager.class)).setInRestrictedInputMode(true);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        View overlay = svc.lockOverlay.rootView;
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Pulling down the notification shade keeps the target as the last package, so it does not
        // count as leaving.
        event(TYPE_WINDOW_STATE_CHANGED, SYSTEMUI, "com.android.systemui.shade.NotificationShadeWindowView");
        assertEquals(TARGET, Prefs.getLastAccessPackage());

        // A short system UI click with only the app label must not stop the next home event from
        // re-arming: last package cleared, lock time 2000 ms back and overlay gone.
        event(TYPE_VIEW_CLICKED, SYSTEMUI, "android.widget.FrameLayout", "WhatsApp");
        goHome();
        assertEquals("", Prefs.getLastAccessPackage());
        assertEquals(now() - 2000, Prefs.getLockTime());
        assertEquals(View.GONE, overlay.getVisibility());

        // Coming back clears the chat-locked flag and shows the overlay again.
        Prefs.setChatLocked(true);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        assertFalse(Prefs.isChatLocked());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void addChatModeAddsTheOpenChatOnce() {
        connect();
        // In add-chat mode the open conversation's title is saved as a chat, neither selected nor
        // locked, and the mode switches off.
        Prefs.setChatAccess(true);
        openConversation("Sales Team");
        List<ChatItem> list = AppUtils.loadSelectedChats(app);
        assertEquals(1, list.size());
        assertEquals("Sales Team", list.get(0).getName());
        assertFalse(list.get(0).isSelected() || list.get(0).isLocked());
        assertEquals("Chat/Group added successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.isChatAccess());
        assertEquals(now() + 1000, Prefs.getLockTime());
        // The lock time moves 1000 ms ahead and the home activity is started, so the user lands
        // back on the list.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        Prefs.setChatAccess(true);
        openConversation("Sales Team");
        // 200 ms lets the posted toast appear before it is read; the duplicate name is not saved a
        // second time.
        idle(200);
        assertEquals("Already exist.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppUtils.loadSelectedChats(app).size());
    }

    @Test
    public void lockScreenIsThePinActivityInLockMode() {
        connect();
        goHome();
        Prefs.setAppLockEnabled(true);
        // With adReadyFlag set the first lock starts nothing and clears the flag, so after goHome
        // the next lock starts the PIN activity.
        Constants.adReadyFlag = true;
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        assertNull(nextStarted());
        assertFalse(Constants.adReadyFlag);

        goHome();
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        Intent lock = nextStarted();
        // The start carries isLock, UNLOCK as lock_type and the target package; new-task is needed
        // to start an activity from a service, and exclude-from-recents keeps it out of the
        // recents list.
        assertTrue(lock.getBooleanExtra("isLock", false));
        assertEquals(LockAction.UNLOCK, lock.getSerializableExtra("lock_type"));
        assertEquals(TARGET, lock.getStringExtra("pkg"));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        assertEquals(flags, lock.getFlags() & flags);

        // A stored passcode and a skipped recovery email prompt let four key taps unlock.
        new PasscodeManager<>(app).setPasscode("1234");
        Prefs.setRecoveryEmailSkipped(true);
        PasscodeLockActivityWithBiomatric screen = Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class, lock).setup().get();
        View keys = screen.findViewById(R.id.pin_code_keyboard_view);
        for (char digit : "1234".toCharArray()) {
            // Keys are found by their KeyButton tag, BUTTON_1 through BUTTON_4 here.
            keys.findViewWithTag(KeyButton.valueOf("BUTTON_" + digit)).performClick();
        }
        assertTrue(screen.isFinishing());
        // A correct PIN finishes the screen, sets inVoipCall and stamps the lock time with now.
        assertTrue(WhatsBAccessibilityServiceHandler1.inVoipCall);
        assertEquals(now(), Prefs.getLockTime());
        // Back in the target app's home within 1500 ms of the unlock: no second lock.
        idle(1000);
        event(TYPE_WINDOW_STATE_CHANGED, TARGET, "com.whatsapp.HomeActivity");
        assertFalse(lockShown());
    }

    @Test
    public void lockCommandRechecksTheOpenChat() {
        connect();
        goHome();
        // The chat is not saved yet, so opening it starts nothing.
        event(TYPE_NOTIFICATION_STATE_CHANGED, TARGET, "android.app.Notification", "Message from Sales Team");
        openConversation("Sales Team");
        assertFalse(lockShown());

        saveChat("Sales Team", true);
        // A Lock command to the running service rechecks the open conversation, which is now saved
        // as locked, and asks for the PIN.
        svc.onStartCommand(new Intent("Lock"), 0, 1);
        assertTrue(lockShown());
    }
}
