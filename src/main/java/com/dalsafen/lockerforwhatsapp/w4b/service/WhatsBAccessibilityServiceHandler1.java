/*
 * Watches accessibility events to decide when to cover the target messaging app
 * (Constants.whatsAppPackage) with a passcode lock, shown as the overlay up to API 29 and as
 * PasscodeLockActivityWithBiomatric above it. Each event goes through handleEvent. It first
 * records the chat name it can see in launcher shortcuts, notification texts or the app's chat
 * list in notifiedName. It then returns early for keyboards, system dialogs, launchers and
 * recents, and finally locks when the app is entered from another package or a saved locked chat
 * is opened. State shared across events lives on the instance (allowLock, matchedText,
 * pendingTask, chatName, notifiedName) and in Prefs (lock times, last packages), and the lock-time
 * gates stop repeated prompts. LockCheckTask and checkLockedChat compare a name with the list from
 * AppUtils.loadSelectedChats, and ScreenReceiver keeps screenOn so events are dropped while the
 * screen is off.
 */
package com.dalsafen.lockerforwhatsapp.w4b.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.LockAction;
import app.lock.Prefs;

import com.lib.managers.AppLockActivityOverLay;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.w4b.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.w4b.ui.RateUsDialog;

import callback.ActionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import dialogs.ConfirmDialog;
import dialogs.DialogGravity;

import model.ChatItem;

public class WhatsBAccessibilityServiceHandler1 extends AccessibilityService {

    public static final String TAG = WhatsBAccessibilityServiceHandler1.class.getSimpleName();
    /**
     * Name picked from a clicked notification; it is cleared one second later by ClearMatchTask,
     * and while it is non-null handleEvent does not search a Conversation screen for the chat
     * name.
     */
    public String matchedText;
    /**
     * Set to the service itself in onServiceConnected; it is null until then, while handleEvent,
     * LockCheckTask and the overlay callbacks all read it.
     */
    public Context context;
    /**
     * Package of the latest handled event; LockCheckTask reads it so that a chat is locked only
     * while the target app sent the last event.
     */
    public String currentPackage;
    /**
     * Built lazily by createOverlay the first time a lock or hide needs it, then reused and only
     * toggled between VISIBLE and GONE.
     */
    public AppLockActivityOverLay lockOverlay;
    /**
     * Static so it can be set before the service connects; onServiceConnected acts on it once and
     * then clears it.
     */
    public static boolean openHomeOnConnect;
    /**
     * Filled by searchChatName from the Conversation screen and reset to "" before each search;
     * once it is non-empty the recursive search stops descending.
     */
    public String chatName = "";
    /**
     * Gate for locking a matched chat: it turns false after a chat lock, and turns true again from
     * the overlay's ActionCallback, from "Message from" texts, and from launcher, home or system
     * UI events.
     */
    public boolean allowLock = true;
    public final String systemUiPackage = "com.android.systemui";
    /**
     * Static call state; while it is true, some events right after a lock or after the call screen
     * skip the whole-app lock, and any ImageButton event resets it.
     */
    public static boolean inVoipCall = false;
    /**
     * Remembers the call screen's class name so that later events with matching class prefixes
     * during a call do not lock.
     */
    public static String voipActivityName = "";

    public FingerprintManager fingerprintManager;

    /**
     * Bound to the looper of the thread that constructs the service; it posts ClearMatchTask one
     * second after a notification click.
     */
    public Handler handler = new Handler();

    /**
     * Set after a verified PIN when the "app_lock" setting is off, and when a chat is added; any
     * target-app event whose class is not the Conversation screen clears it.
     */
    public boolean lockPending;

    /**
     * Starts true in onCreate and onServiceConnected, then follows ScreenReceiver; while it is
     * false onAccessibilityEvent ignores every event.
     */
    public boolean screenOn = false;

    /**
     * Set once registerScreenReceiver has registered it; onDestroy unregisters it.
     */
    public ScreenReceiver screenReceiver;

    /**
     * Last chat name seen in a shortcut, notification or chat-list event; LockCheckTask locks a
     * conversation only when its name equals this, ignoring case.
     */
    public String notifiedName = "";

    /**
     * Set and checked within the same handleEvent call: after the chat-list block shows the
     * passcode, the rest of that event is skipped so later blocks do not lock a second time.
     */
    public boolean skipNextEvent = false;

    /**
     * Screen-on and user-present broadcasts set screenOn true and screen-off sets it false; any
     * other action leaves it as it was.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(WhatsBAccessibilityServiceHandler1.class.getSimpleName(), " [ScreenReceiver] " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Log.e(WhatsBAccessibilityServiceHandler1.class.getSimpleName(), "  internal Screen ON");
                screenOn = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e(WhatsBAccessibilityServiceHandler1.class.getSimpleName(), "  internal Screen Off");
                screenOn = false;
            }
        }
    }

    /**
     * Returns false for a null context or when the lookup throws; only an explicit disabled
     * component state makes it false otherwise.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        boolean enabled = false;
        if (context != null) {
            try {
                // Any state other than disabled, including the default, yields true, so this does
                // not tell whether the user switched the service on in accessibility settings.
                if (context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, WhatsBAccessibilityServiceHandler1.class)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    enabled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.writeLog("isAccessibilityEnabled exception() " + e.getMessage());
            }
        }
        return enabled;
    }

    public static boolean isAccessibilityEnabledForPackage(Context context) {
        if (context == null) {
            return false;
        }
        boolean accessibilityEnabled = false;
        try {
            String simpleName = WhatsBAccessibilityServiceHandler1.class.getSimpleName();
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // When the manager is missing or accessibility is off system-wide, the list is never
            // scanned and the result stays false.
            if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so this
                // service is found whatever feedback type it declares.
                List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                if (enabledAccessibilityServiceList != null) {
                    Iterator<AccessibilityServiceInfo> it = enabledAccessibilityServiceList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        AccessibilityServiceInfo serviceInfo = it.next();
                        String id = serviceInfo.getId();
                        // A service id has the form "package/class", so the id is matched by the
                        // package from UILApplication.getInstance() at the start and this class's simple
                        // name at the end. Any exception yields false.
                        if (!TextUtils.isEmpty(id) && id.startsWith(UILApplication.getInstance().getPackageName()) && id.endsWith(simpleName)) {
                            accessibilityEnabled = true;
                            break;
                        }
                    }
                }
            }
            return accessibilityEnabled;
        } catch (Exception e) {
            AppUtils.writeLog("isAccessibilityEnabledForPackage() exception " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public AccessibilityNodeInfo getRootInActiveWindow() {
        // Delegates unchanged; the result is null when there is no active window, and
        // searchChatName returns at once on null.
        return super.getRootInActiveWindow();
    }

    @Override
    public void onCreate() {
        // Marked on before any broadcast arrives, because the receiver is only registered later in
        // onServiceConnected.
        screenOn = true;
        super.onCreate();
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

    }

    @Override
    public void onDestroy() {
        // screenReceiver is non-null only after registration succeeded, so unregistering never
        // targets a receiver that was not registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();

        // The notification is cancelled when either check reports the service as off.
        if (!isAccessibilityEnabled(this) || !isAccessibilityEnabledForPackage(this)) {
            AppUtils.cancelNotification(this);
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Must happen before registerScreenReceiver and before any event, since handleEvent and
        // the tasks use context.
        context = this;
        screenOn = true;
        registerScreenReceiver();
        if (openHomeOnConnect) {
            // Stamping the lock time now keeps the 500 ms lock gates in handleEvent closed while
            // HomeActivity opens.
            Prefs.setLockTime(System.currentTimeMillis());
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Cleared whether or not it was set, so only one connect opens HomeActivity.
        openHomeOnConnect = false;
    }

    public void createOverlay() {
        // The ActionCallback reopens locking by setting allowLock true; the anonymous subclass
        // supplies the PIN, forgot-password and failure handlers.
        lockOverlay = new AppLockActivityOverLay(this, 0, new ActionCallback() {

            @Override
            public void onAction() {
                allowLock = true;
            }


        }) {

            @Override
            public void onPinVerified(int attempts) {
                WhatsBAccessibilityServiceHandler1.this.lockOverlay.setLockVisibility(View.GONE);
                // When the global "app_lock" setting is off, a verified PIN marks lockPending
                // instead.
                if (!UILApplication.getInstance().getSettings().getBoolean("app_lock", false)) {
                    lockPending = true;
                }
                // With the lock time set to now, the 500 ms gates block a new lock for half a
                // second after unlocking.
                Prefs.setLockTime(System.currentTimeMillis());

                // A rate time of 0 means it was never scheduled, so the first unlock schedules it
                // 24 hours ahead (86,400,000 ms).
                if (Prefs.getRateAppMilliSec() == 0) {
                    Prefs.setRateAppMilliSec(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
                } else {
                    // -1 turns the prompt off; once the scheduled time has passed, it is moved 9
                    // days ahead (777,600,000 ms, which still fits in int arithmetic) and
                    // RateUsDialog opens in a new task, as a service start requires.
                    if (Prefs.getRateAppMilliSec() < System.currentTimeMillis() && Prefs.getRateAppMilliSec() != -1) {

                        Prefs.setRateAppMilliSec(System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 9));
                        WhatsBAccessibilityServiceHandler1.this.startActivity(new Intent(WhatsBAccessibilityServiceHandler1.this.context, RateUsDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    }
                }
            }

            @Override
            public void onForgotPassword() {
                Resources resources = WhatsBAccessibilityServiceHandler1.this.context.getResources();
                // Builds a centred, non-cancelable confirm dialog with a hidden title and hidden
                // buttons and a transparent window background, so that only the dialog's own
                // content shows.
                ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(WhatsBAccessibilityServiceHandler1.this.context, resources.getString(R.string.activity_dialog_title),
                        resources.getString(R.string.activity_dialog_accept));
                dialogBuilder.setMessage(resources.getString(R.string.activity_dialog_content));
                dialogBuilder.setNegativeText(resources.getString(R.string.activity_dialog_decline));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setTypeface(Typeface.SANS_SERIF);
                dialogBuilder.setPositiveColor(resources.getColor(R.color.light_blue_500));
                dialogBuilder.setNegativeColor(resources.getColor(R.color.light_blue_500));
                dialogBuilder.setTitleVisible(false);
                DialogGravity.DialogPosition position = DialogGravity.DialogPosition.CENTER;
                dialogBuilder.setTitlePosition(position);
                dialogBuilder.setMessagePosition(position);
                dialogBuilder.setShowButtons(false);
                ConfirmDialog alertDialog = dialogBuilder.build();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.setDialogListener(new ConfirmDialog.DialogListener() {

                    @Override
                    public void onAccept() {
                        // On accept, AppUtils sends the recovery email, and it is given the
                        // overlay as well.
                        AppUtils.sendEmailFromLock(WhatsBAccessibilityServiceHandler1.this.context, WhatsBAccessibilityServiceHandler1.this.lockOverlay);
                    }

                    @Override
                    public void onDecline() {
                    }
                });
                // A service has no activity window, so the dialog needs the overlay window type
                // from AppUtils to be shown at all.
                alertDialog.getWindow().setType(AppUtils.getOverlayWindowType());
                alertDialog.show();
            }

            @Override
            public void onAttemptFailed(int attempts) {
                Log.e("onPinFailure", "onPinFailure ");
            }
        };
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // Any exception thrown in handleEvent, for example from indexing an empty text list, is
        // caught here so that one event cannot stop the service.
        try {
            if (!screenOn) {
                AppUtils.writeLog("screen is off return from 77");
                return;
            }
            handleEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of the checks matters: early returns drop keyboard, dialog, launcher and
     * notification events before the whole-app lock at the end, which runs only when focus moves
     * into the target app from another package.
     */
    public final void handleEvent(AccessibilityEvent event) {

        if (event == null) {
            AppUtils.writeLog("event is null return on 116");
            return;
        }

        if (event.getPackageName() == null) {
            AppUtils.writeLog("event package is null return on 120");
            return;
        }

        currentPackage = event.getPackageName().toString();
        String className = event.getClassName().toString();

        if (Constants.debugMode)
            Log.e("Demo  1 ---------", event.toString());

        if (Constants.debugMode)
            Log.e("Demo  1.3 ---------", event.toString());

        if (Constants.debugMode)
            Log.e("Demo_short_cut ---------", currentPackage + "-----" + className + " ----- " + event.getText() + " ---- " + Build.MANUFACTURER);

        // Each branch pairs one launcher package and class with the Build.MANUFACTURER value it is
        // checked on; the first text of a shortcut event becomes notifiedName unless it is the
        // app's own launcher label.
        if (currentPackage.equals("com.miui.home") && className.equals("android.widget.RelativeLayout") && Build.MANUFACTURER.equals("Xiaomi")) {
            if (!event.getText().get(0).equals("WA Business")) {
                notifiedName = event.getText().get(0) + "";
            }
        } else if (currentPackage.equals("com.google.android.apps.nexuslauncher") && className.equals("android.widget.TextView") && android.os.Build.MANUFACTURER.equals("Google")) {
            if (!event.getText().get(0).equals("WA Business")) {
                notifiedName = event.getText().get(0) + "";
            }
        } else if (currentPackage.equals("com.android.launcher") && className.equals("android.widget.TextView") && Build.MANUFACTURER.equals("OnePlus")) {
            if (!event.getText().get(0).equals("WA Business")) {
                notifiedName = event.getText().get(0) + "";
            }
        } else if (currentPackage.equals("com.sec.android.app.launcher") && className.equals("android.widget.TextView") && android.os.Build.MANUFACTURER.equals("samsung")) {
            if (!event.getText().get(0).equals("WA Business")) {
                notifiedName = event.getText().get(0) + "";
            }
        } else if (currentPackage.equals("com.android.launcher3") && className.equals("android.widget.TextView") && android.os.Build.MANUFACTURER.equals("vivo")) {
            if (!event.getText().get(0).equals("WA Business")) {
                notifiedName = event.getText().get(0) + "";
            }
        }


        // A "Message from" announcement gives the sender, e.g. "Message from Team" becomes "Team".
        if (event.getText().size() > 0 && event.getText().get(0).toString().startsWith("Message from")) {
            notifiedName = event.getText().get(0).toString().replace("Message from ", "");
        }

        // Events from the target app with two or more texts, such as chat-list rows, take the
        // first text as the chat name.
        if (event.getText() != null && event.getText().size() > 0 && currentPackage.equals(Constants.whatsAppPackage)) {

            if (Constants.debugMode)
                Log.e("testing  0 event.getText() = ", event.getText().toString());

            if (event.getText().size() > 1) {
                notifiedName = event.getText().get(0) + "";

                // A group row reads "Team, group profile icon", which is reduced to "Team" so that
                // it matches the saved name.
                if (notifiedName.contains(", group profile icon")) {
                    notifiedName = notifiedName.replace(", group profile icon", "");
                }

                Log.e("testing  1 event.getText() = ", notifiedName);

                if (!TextUtils.isEmpty(notifiedName)) {
                    List<ChatItem> chatItems = AppUtils.loadSelectedChats(context);
                    if (Constants.debugMode) {
                        Log.e("testing 7 7", "" + skipNextEvent);
                    }
                    for (int i = 0; i < chatItems.size(); i++) {
                        if (Constants.debugMode) {
                            Log.e("testing 8 app name", notifiedName + " ====== " + chatItems.get(i).getName());
                        }
                        // The match is an exact, case-sensitive name match, and the loop breaks on
                        // the first match whether or not that chat is locked.
                        if (notifiedName.equals(chatItems.get(i).getName())) {

                            // The name and the locked flag are recorded even when the gates below
                            // stop the prompt.
                            Prefs.setLockedPackageName(notifiedName);
                            Prefs.setChatLocked(true);

                            // Example: with the lock time at T, an event at T+400 does not lock
                            // and one at T+600 does.
                            if (allowLock && System.currentTimeMillis() > Prefs.getLockTime() + 500) {

                                if (chatItems.get(i).isLocked()) {
                                    if (Constants.debugMode) {
                                        Log.e("testing 8 8", "testing 8");
                                        Log.e("testing  3 3", currentPackage);
                                    }

                                    skipNextEvent = true;
                                    showPasscodeScreen();
                                    // Moving the lock time 1000 ms ahead keeps every +500 gate
                                    // closed for the next 1.5 seconds.
                                    Prefs.setLockTime(System.currentTimeMillis() + 1000);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // skipNextEvent is only set above in this same call, so the event that just showed the
        // passcode ends here.
        if (skipNextEvent) {
            skipNextEvent = false;
            return;
        }

        String eventText = "";

        // eventText is the first text of the event, or "" when there is none; the checks below use
        // it.
        if (event.getText() != null && event.getText().size() > 0) {
            eventText = String.valueOf(event.getText().get(0));
        }

        AppUtils.writeLog("on first 130 className  " + className + " packageName  " + currentPackage + "  eventText  " + eventText + " last pakg " + Prefs.getLastAccessPackage());
        // A message announcement lets the next matched chat lock again.
        if (eventText.startsWith("Message from")) {
            allowLock = true;
        }

        // Layout events from this app's own package, such as the overlay, are ignored.
        if (currentPackage.equals(getPackageName()) && (className.equals("android.view.ViewGroup") || className.equals("android.widget.RelativeLayout"))) {
            AppUtils.writeLog("return from line no 136");
            return;
        }

        if (currentPackage.equals(Constants.whatsAppPackage) && !className.equals("com.whatsapp.Conversation")) {
            lockPending = false;
        }

        // An event whose first text is "you" stops here, which the log ties to the status screen.
        if (eventText.equalsIgnoreCase("you")) {
            AppUtils.writeLog("to avoid status by return on 145");
            return;
        }

        // Framework events, this app's LinearLayout windows, the package installer and any
        // android.app.* class such as dialogs never lock.
        if ((currentPackage.equals("android") || (currentPackage.equals(getPackageName()) && className.equals("android.widget.LinearLayout")) || currentPackage.equals("com.google.android.packageinstaller") || className.startsWith("android.app."))) {
            AppUtils.writeLog("return from 150");
            return;
        }

        // Keyboard windows are ignored; the manufacturer test is a case-sensitive substring match
        // of Build.MANUFACTURER within the package name.
        if ((currentPackage.contains(Build.MANUFACTURER) && (className.startsWith("android.widget.") || className.contains("inputmethodservice") || className.contains("SoftInputWindow"))) || className.equals("android.inputmethodservice.SoftInputWindow") || (currentPackage.equals("com.sec.android.inputmethod") && className.equals("android.inputmethodservice.SoftInputWindow") || (currentPackage.equals("com.google.android.inputmethod.latin") && className.equals("android.inputmethodservice.SoftInputWindow")))) {
            AppUtils.writeLog("due to keyboard open return from 157");
            return;
        }

        // The lowercase manufacturer is used from here on, unlike the case-sensitive tests above.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();

        // A screen-reader FrameLayout on the one manufacturer tested here is ignored.
        if (manufacturer.equals("google") && currentPackage.equals("com.google.android.marvin.talkback") && className.equals("android.widget.FrameLayout")) {
            AppUtils.writeLog("due to google device and talkball return from 166");
            return;
        }

        // A click in the system UI on an expanded WhatsApp notification: find the chat name among its texts
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED && currentPackage.equals(systemUiPackage)
                && (eventText.equalsIgnoreCase("whatsapp") || eventText.equalsIgnoreCase("now") || eventText.equalsIgnoreCase("\u2022") || eventText.equalsIgnoreCase("in 3m") || eventText.equalsIgnoreCase("Collapse") || isNotificationList(event.getText()))) {
            List<CharSequence> list = event.getText();
            AppUtils.writeLog("list " + list);
            // With fewer than four texts, the click falls through to the general checks below.
            if (list.size() >= 4) {
                // A non-null pendingTask marks a notification click in progress; later branches check
                // it before hiding the overlay. It starts with hideOverlay false, and running it only
                // clears pendingTask unless setHideOverlay set the flag first.
                pendingTask = new OverlayHideTask();
                // The first valid text is tried with showPasscode true; on a miss, a word repeated
                // across the texts is tried, and that second miss runs pendingTask. On a hit,
                // pendingTask runs right away with hideOverlay still false, so it is only cleared.
                matchedText = findFirstValidText(list, eventText);
                boolean status = checkLockedChat(matchedText, true);
                if (!status) {
                    matchedText = findRepeatedToken(list, eventText);
                    checkLockedChat(matchedText, false);
                } else {
                    if (pendingTask != null) {
                        pendingTask.run();
                    }
                }
                // For one second matchedText stays set, which suppresses the Conversation-screen
                // search for the chat just opened from the notification.
                handler.postDelayed(new ClearMatchTask(), 1000);
                return;
            }
            if (list.size() >= 4)
                return;
        }

        // The last accessed class is saved for the browser package, or on other manufacturers for
        // any class that is not a widget class.
        if (currentPackage.equals("com.android.chrome") || (!manufacturer.equals("google") && !className.startsWith("android.widget."))) {
            Prefs.setLastAccessClass(className);
        }

        // On every manufacturer but the one excluded, widget-class events outside the browser
        // package stop here.
        if ((!currentPackage.equals("com.android.chrome") && !manufacturer.equals("google") && className.startsWith("android.widget."))) {
            AppUtils.writeLog("due to chrome return from 192");
            return;
        }

        if (manufacturer.equals("google") && currentPackage.equals("com.google.android.apps.nexuslauncher") && eventText.equals("Recent apps")) {
            AppUtils.writeLog("for google device return from 197");
            return;
        }

        // The search box's keyboard window with empty text shows the passcode, whatever app is in
        // front.
        if (currentPackage.equalsIgnoreCase("com.google.android.googlequicksearchbox") && className.equalsIgnoreCase("android.inputmethodservice.SoftInputWindow") && eventText.isEmpty()) {

            if (lockOverlay == null)
                createOverlay();

            showPasscodeScreen();
            AppUtils.writeLog("due to google searchbox return from 205");
            return;
        }

        if (!currentPackage.equals(Constants.whatsAppPackage)) {

            if (lockOverlay == null)
                createOverlay();

            // Moving from the target app to the system UI, with the screen on and no recents
            // class, keeps the lock state and only reopens allowLock, so pulling down the shade
            // does not hide the overlay.
            if (Prefs.getLastAccessPackage().equals(Constants.whatsAppPackage) && currentPackage.equals(systemUiPackage)) {
                if (!className.contains("recent") && !className.contains("Recent") && AppUtils.isScreenOn(context)) {
                    allowLock = true;
                    AppUtils.writeLog("not a whatsapp return from 214");
                    return;
                }
            }
        }

        // The keyboard package checked here never takes part in lock decisions.
        if (currentPackage == null || currentPackage.isEmpty() || currentPackage.equals("com.sec.android.inputmethod")) {
            AppUtils.writeLog("android input method return from 220");
            return;
        }

        if (currentPackage.equals(systemUiPackage) && className.equals("android.app.Dialog")) {
            return;
        }

        // While a notification click is in progress, launcher, recents and home events return at
        // once and do not hide the overlay.
        if (pendingTask != null && (((currentPackage.equals(systemUiPackage) && !className.startsWith("android.widget.")) || currentPackage.equals("com.sec.android.app.") || currentPackage.contains("launcher") || className.contains("Launcher") || className.contains("Recent")) || className.contains("recent") || currentPackage.contains("home"))) {
            allowLock = true;
            AppUtils.writeLog("due to andorid widget return from 230");
            return;
        }

        // Leaving to a launcher, recents, home or system UI window hides the overlay and forgets
        // the last package, so that entering the target app again counts as a new entry.
        if (((currentPackage.equals(systemUiPackage) && !className.startsWith("android.widget.")) || currentPackage.equals("com.sec.android.app.") || currentPackage.contains("launcher") || className.contains("Launcher") || className.contains("launcher") || className.contains("Recent") || className.contains("recent")) || currentPackage.contains("home")) {

            if (pendingTask != null) {
                pendingTask.setHideOverlay(true);
                AppUtils.writeLog("due to systemUI and com.sec.andorid.app. return from 233");
                return;
            }
            // On the stock launcher of the singled-out manufacturer, an event within 500 ms of the
            // last lock after the target app is ignored.
            if (manufacturer.equals("google") && currentPackage.equals("com.google.android.apps.nexuslauncher") && Prefs.getLastAccessPackage().equals(Constants.whatsAppPackage)) {
                if (Prefs.getLastLockedTime() + 500 > System.currentTimeMillis()) {
                    AppUtils.writeLog("due to google launcher return from 243");
                    return;
                }
            }
            // Setting the lock time 2 seconds in the past opens the 500 ms gate at once: at time N
            // it becomes N-2000, and N > N-1500 holds.
            Prefs.setLockTime(System.currentTimeMillis() - 2000);
            Prefs.setSecondLastAccessPackage(Prefs.getLastAccessPackage());
            Prefs.setLastAccessPackage("");

            lockOverlay.setLockVisibility(View.GONE);
            allowLock = true;
            AppUtils.writeLog("making visivility gone return from 252");
            return;
        }

        // The target app's home screen means no chat is open, so the chat-locked flag is cleared
        // and locking reopens.
        if (currentPackage.equals(Constants.whatsAppPackage) && className.equals("com.whatsapp.HomeActivity")) {
            Prefs.setChatLocked(false);
            allowLock = true;
        }
        if (Prefs.isChatLocked() && currentPackage.equals(Constants.whatsAppPackage) && className.equals("com.whatsapp.HomeActivity")) {
            Prefs.setChatLocked(false);
            AppUtils.writeLog("whatsapp home activity return from 268");
            return;
        }

        // Tracks the last selected tab text: in add-chat mode the home screen resets it to "chats"
        // unless the last value was "status" or "calls"; otherwise non-empty event texts are kept.
        if (Prefs.isChatAccess() && currentPackage.equals(Constants.whatsAppPackage) && className.equals("com.whatsapp.HomeActivity")) {
            if (!Prefs.getLastText().equalsIgnoreCase("status") && !Prefs.getLastText().equalsIgnoreCase("calls")) {
                Prefs.setLastText("chats");
            }
        } else if (!Prefs.isChatAccess() && currentPackage.equals(Constants.whatsAppPackage) && !className.equals("android.widget.RelativeLayout") && !Prefs.getLastText().equalsIgnoreCase("status") && !Prefs.getLastText().equalsIgnoreCase("calls")) {
            if (!eventText.isEmpty()) {
                Prefs.setLastText(eventText);
            }
        }

        // Clicks on FrameLayout tabs inside the target app record their text, and a "CHATS" click
        // is always recorded.
        if (currentPackage.equals(Constants.whatsAppPackage) && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED
                && className.equals("android.widget.FrameLayout") && !eventText.isEmpty()) {
            if (eventText.startsWith("CHATS") || (!Prefs.getLastText().equalsIgnoreCase("status") && !Prefs.getLastText().equalsIgnoreCase("calls"))) {
                Prefs.setLastText(eventText);
            }
        }

        // Without a recent notification match, the open conversation's title is read from the
        // window tree and LockCheckTask runs synchronously with it.
        if (matchedText == null && currentPackage.equals(Constants.whatsAppPackage) && className.equals("com.whatsapp.Conversation")) {
            chatName = "";

            searchChatName(getRootInActiveWindow(), new LockCheckTask());

        }

        if (className.equals("com.samsung.android.honeyboard")) {
            return;
        }

        // An ImageButton event ends the call state, so the call-time skips below stop applying.
        if (className.equals("android.widget.ImageButton")) {
            inVoipCall = false;
            voipActivityName = "";

            if (Constants.debugMode)
                Log.e("classname_name_img", "classname_name_img");
        }

        // With the global "app_lock" setting off, the per-chat checks above still ran, but the
        // whole-app lock below does not.
        if (!UILApplication.getInstance().getSettings().getBoolean("app_lock", false)) {
            return;
        }

        // Events from the same package as the last one never relock, so the app locks only when
        // focus arrives from another package.
        if (Prefs.getLastAccessPackage().equals(currentPackage)) {

            return;
        }

        Prefs.setSecondLastAccessPackage(Prefs.getLastAccessPackage());
        Prefs.setLastAccessPackage(currentPackage);

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard is up, the overlay is shown directly rather than going through
        // showPasscodeScreen.
        if (keyguardManager.inKeyguardRestrictedInputMode() && currentPackage.equalsIgnoreCase(Constants.whatsAppPackage)) {
            if (lockOverlay == null)
                createOverlay();
            lockOverlay.setLockVisibility(View.VISIBLE);
            return;
        }

        // The whole-app lock uses the same 500 ms gate as the chat locks.
        if (currentPackage.equalsIgnoreCase(Constants.whatsAppPackage) && System.currentTimeMillis() > Prefs.getLockTime() + 500 ) {
            if (Constants.debugMode) {
                Log.e("testing  1", currentPackage + " ----- " + voipActivityName);
                Log.e("testing  1", className + "-----" + inVoipCall);
            }

            if (className.equals("com.whatsapp.voipcalling.VoipActivityV2")) {
                voipActivityName = className;
            }

            // This branch only runs once more than 500 ms have passed since the lock time, so it
            // skips a home-screen event that falls between 500 and 1500 ms after it during a call.
            if (System.currentTimeMillis() < Prefs.getLockTime() + 1500 && className.equals("com.whatsapp.HomeActivity") && inVoipCall) {
                if (Constants.debugMode)
                    Log.e("classname_name_home", className);
                return;
            } else if (voipActivityName.equals("com.whatsapp.voipcalling.VoipActivityV2") && (className.startsWith("X.0") || className.startsWith("X.O")) && inVoipCall) {
                if (Constants.debugMode)
                    Log.e("classname_name_voip", className);

                return;
            }

            showPasscodeScreen();
            // A lock at time N sets the lock time to N+1500, so no event before N+2000 passes the
            // gate.
            Prefs.setLockTime(System.currentTimeMillis() + 1500);
        }
        return;
    }


    /**
     * List.contains compares with String.equals, so a label matches only an element that is a
     * String with exactly that text and case.
     */
    public final boolean isNotificationList(List<CharSequence> notifications) {
        return notifications != null && notifications.size() >= 4 &&
                (notifications.contains("Collapse") || notifications.contains("Expand") || notifications.contains("Mark as read") ||
                        notifications.contains("COLLAPSE") || notifications.contains("EXPAND"));
    }

    /**
     * Depth-first search: the first TextView child with text ends the loop at that level, and
     * other children are searched recursively until chatName is non-empty.
     */
    public void searchChatName(AccessibilityNodeInfo node, Runnable runnable) {

        if (node == null) {
            return;
        }

        for (int i = 0; i < node.getChildCount(); i++) {

            final AccessibilityNodeInfo child = node.getChild(i);

            if (child != null && child.getClassName() != null && child.getClassName().toString().equals("android.widget.TextView") && child.getText() != null) {

                try {
                    chatName = child.getText().toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("error", "error  " + ex.getMessage());
                }

                Log.w("chatName", "chatName  " + chatName);
                // runnable runs only for a non-empty name; an empty TextView still breaks this
                // level's loop but lets the parent levels keep searching.
                if (chatName != null && !TextUtils.isEmpty(chatName))
                    runnable.run();

                break;
            } else {

                if (!TextUtils.isEmpty(chatName))
                    return;

                searchChatName(child, runnable);
            }
        }
    }

    /**
     * Listens for screen-on, screen-off and user-present; a failed registration leaves
     * screenReceiver null.
     */
    public final void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            ScreenReceiver receiver = new ScreenReceiver();
            WhatsBAccessibilityServiceHandler1.this.registerReceiver(receiver, filter);
            screenReceiver = receiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "Lock":
                        // A "Lock" intent runs LockCheckTask on the calling thread with whatever
                        // chatName the last search left.
                        new LockCheckTask().run();
                        break;
                    default:
                        break;
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // As in onDestroy, the notification is cancelled when either check reports the service as
        // off.
        if (!isAccessibilityEnabled(this) || !isAccessibilityEnabledForPackage(this)) {
            AppUtils.cancelNotification(this);
        }
    }

    @Override
    public void onInterrupt() {
    }

    public final void showPasscodeScreen() {

        if (lockOverlay == null)
        {
            createOverlay();
        }

        // Up to API 29 the overlay is shown; above it, an activity is started instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            lockOverlay.setLockVisibility(View.VISIBLE);
            if (Constants.debugMode) {
                Log.e("accessbilityShow Q", "below OS 11");
            }
        } else {
            if (Constants.debugMode) {
                Log.e("accessbilityShow Q abv", "OS 11 and above");
            }
            // adReadyFlag is consumed once: the launch it blocks is skipped, and the flag is
            // reset.
            if (Constants.adReadyFlag) {
                Constants.adReadyFlag = false;
                return;
            }
            // The extras ask for an unlock of the target package; NEW_TASK is required when
            // starting from a service, and EXCLUDE_FROM_RECENTS keeps the screen out of the
            // recents list.
            Intent passIntent = new Intent(getApplicationContext(), PasscodeLockActivityWithBiomatric.class);
            passIntent.putExtra("isClearStorage", false);
            passIntent.putExtra("isLock", true);
            passIntent.putExtra("lock_type", LockAction.UNLOCK);
            passIntent.putExtra("pkg", Constants.whatsAppPackage);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                startActivity(passIntent);
            } catch (Exception e) {
                if (Constants.debugMode) {
                    Log.e("accessbilityShow E ", e.getMessage());
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks a notification click in progress; handleEvent sets hideOverlay when a launcher event
     * comes during the click.
     */
    public class OverlayHideTask implements Runnable {

        public boolean hideOverlay;

        public final void setHideOverlay(boolean hideOverlay) {
            this.hideOverlay = hideOverlay;
        }

        @Override
        public void run() {
            if (hideOverlay) {
                lockOverlay.setLockVisibility(View.GONE);
            }
            // pendingTask is cleared whether or not the overlay was hidden, so each task takes
            // effect at most once.
            pendingTask = null;
        }
    }

    /**
     * Looks for the first text that is not a known label or eventText, then splits each text from
     * there (except the last one) on double spaces and returns the first word seen twice. Example:
     * ["now","Team  hi","Team  ok","Reply"] with eventText "now" starts at index 1 and returns
     * "Team".
     */
    public final String findRepeatedToken(List<CharSequence> list, String eventText) {
        int start = -1;
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i).toString();
            if (!item.equalsIgnoreCase("whatsapp") && !item.equalsIgnoreCase("now") && !item.equalsIgnoreCase("\u2022") && !item.equalsIgnoreCase("in 3m") && !item.equalsIgnoreCase("Collapse") && !item.equalsIgnoreCase("Expand") && !item.equalsIgnoreCase("Expand button") && !item.toLowerCase().endsWith("new message") && !item.equalsIgnoreCase("Reply") && !item.equalsIgnoreCase("Mark as read") && !item.equals(eventText)) {
                // Reading element 1 needs at least two texts, and the only caller checks for four;
                // short minute times such as "5m" are skipped when the list starts with the
                // collapse label.
                if (((list.get(0).toString().equalsIgnoreCase(eventText) && list.get(1).toString().equalsIgnoreCase("Collapse")) || list.get(0).toString().equalsIgnoreCase("Collapse")) && (item.length() == 2 || item.length() == 3) && item.endsWith("m")) {
                    continue;
                }
                start = i;
                break;
            }
        }
        List<CharSequence> seenWords = new ArrayList<>();
        if (start != -1) {
            for (int i = start; i < list.size() - 1; i++) {
                String item = list.get(i).toString();
                if (!item.equalsIgnoreCase("whatsapp") && !item.equalsIgnoreCase("now") && !item.equalsIgnoreCase("\u2022") && !item.equalsIgnoreCase("in 3m") && !item.equalsIgnoreCase("Collapse") && !item.equalsIgnoreCase("Expand") && !item.equalsIgnoreCase("Expand button") && !item.toLowerCase().endsWith("new message") && !item.equalsIgnoreCase("Reply") && !item.equalsIgnoreCase("Mark as read") && !item.equals(eventText)) {
                    String[] words = item.split("  ");
                    for (String word : words) {
                        if (seenWords.contains(word)) {
                            return word;
                        }
                        seenWords.add(word);
                    }
                }
            }
        }
        // "" is returned when no start text is found or no word repeats.
        return "";
    }

    /**
     * Returns the first text that is not a notification label, eventText, a short minute time or a
     * time with a colon, else "". Example: ["Collapse","5m","Team","hi"] with eventText "Collapse"
     * returns "Team".
     */
    public final String findFirstValidText(List<CharSequence> list, String eventText) {
        for (CharSequence charSequence : list) {
            String item = charSequence.toString();
            if (!item.equalsIgnoreCase("whatsapp") && !item.equalsIgnoreCase("now") && !item.equalsIgnoreCase("\u2022") && !item.equalsIgnoreCase("in 3m") && !item.equalsIgnoreCase("Collapse") && !item.equalsIgnoreCase("Expand") && !item.equalsIgnoreCase("Expand button") && !item.toLowerCase().endsWith("new message") && !item.equalsIgnoreCase("Reply") && !item.equalsIgnoreCase("Mark as read") && !item.equals(eventText)) {
                if (((list.get(0).toString().equalsIgnoreCase(eventText) && list.get(1).toString().equalsIgnoreCase("Collapse")) || list.get(0).toString().equalsIgnoreCase("Collapse")) && (item.length() == 2 || item.length() == 3) && item.endsWith("m")) {
                    continue;
                }
                // Skip standalone time like "07:16"
                if (isNotAlphabetic(item) && item.contains(":")) {
                    continue;
                }
                return item;
            }
        }
        return "";
    }


    public class ClearMatchTask implements Runnable {
        @Override
        public void run() {
            // Reopens the Conversation-screen search once the notification match has expired.
            matchedText = null;
        }
    }

    public final boolean isNotAlphabetic(String eventText) {
        // True unless the whole string is one or more ASCII letters: "Team" gives false, while
        // "Team A" and "" give true.
        return !Pattern.matches("[a-zA-Z]+", eventText);
    }

    /**
     * The probe carries only a name, so ChatItem.equals finds the saved chat by name; only a saved
     * chat whose switch is on is a hit. After a hit allowLock stays false until another path sets it true.
     * showPasscode only decides whether pendingTask runs on a miss.
     */
    public final boolean checkLockedChat(String nameKey, boolean showPasscode) {
        // A fresh list is loaded on every call, so it always reflects the latest saved chats.
        List<ChatItem> list = AppUtils.loadSelectedChats(WhatsBAccessibilityServiceHandler1.this);
        ChatItem chatItem = new ChatItem();
        chatItem.setName(nameKey);
        chatItem.setSelected(true);
        boolean status;
        if (list.contains(chatItem) && list.get(list.indexOf(chatItem)).isLocked()) {
            Prefs.setLockedPackageName(nameKey);
            Prefs.setChatLocked(true);
            // The passcode shows only when more than 500 ms have passed since the lock time, but
            // the hit is still recorded.
            if (System.currentTimeMillis() > Prefs.getLockTime() + 500) {
                showPasscodeScreen();
            }
            allowLock = false;
            status = true;
        } else {
            // On a miss with showPasscode false, pendingTask runs, which hides the overlay if a
            // launcher event flagged it and then clears it.
            if (!showPasscode && pendingTask != null) {
                pendingTask.run();
            }
            status = false;
            Prefs.setChatLocked(false);
        }

        return status;
    }


    /**
     * Works in one of two modes chosen by Prefs.isChatAccess: it adds the current conversation to
     * the saved chats, or it locks the conversation when its saved entry is locked.
     */
    public class LockCheckTask implements Runnable {
        @Override
        public void run() {
            List<ChatItem> list = AppUtils.loadSelectedChats(context);

            // The probe keeps the name read from the screen, even when the check below rewrites
            // chatName.
            final ChatItem chatItem = new ChatItem();
            chatItem.setName(chatName);

            // Of these placeholders, only names made of ASCII letters alone pass isNotAlphabetic
            // and go on: "Chat", and blank names rewritten to "Chat". chatItem keeps the name read
            // before the rewrite.
            if (chatName.equalsIgnoreCase("WhatsApp Business") || chatName.equalsIgnoreCase("Locker for WhatsB Chat App")
                    || chatName.equalsIgnoreCase("") || chatName.equalsIgnoreCase("Tap to link your business account to up to 4 additional devices") ||
                    chatName.equalsIgnoreCase(" ") || chatName.equalsIgnoreCase("Chat") || chatName.equalsIgnoreCase("Fingerprint Authentication")
                    || chatName.equalsIgnoreCase("Enter Passcode")) {
                if (chatName.equalsIgnoreCase(" ") || chatName.equalsIgnoreCase("")) {
                    chatName = "Chat";
                }
                if (isNotAlphabetic(chatName)) {
                    return;
                }
            }

            // In add mode a new name is saved at the front of the list, unlocked and active with a
            // random id; a known name sets adReadyFlag so that the next showPasscodeScreen skips
            // its activity launch, and a toast follows after 200 ms.
            if (Prefs.isChatAccess()) {
                chatItem.setSelected(false);
                lockPending = true;
                if (!list.contains(chatItem)) {
                    chatItem.setActive(true);
                    chatItem.setLocked(false);
                    chatItem.setId(AppUtils.getRandomIndex());
                    list.add(0, chatItem);
                    AppUtils.saveSelectedChats(context, list);
                    Toast.makeText(context, "Chat/Group added successfully.", Toast.LENGTH_SHORT).show();
                } else {

                    Constants.adReadyFlag = true;

                    Log.e("accessbilityShow Q abv", "OS 11");

                    // The Handler binds to the looper of the thread running this task.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Already exist.", Toast.LENGTH_SHORT).show();
                        }
                    },200);

                }
                Prefs.setChatAccess(false);
                // The lock time moves 1000 ms ahead so that returning to HomeActivity does not
                // lock for about 1.5 seconds.
                Prefs.setLockTime(System.currentTimeMillis() + 1000);
                final Intent intent = new Intent(context, HomeActivity.class);
                try {
                    // REORDER_TO_FRONT alone can fail from a service context, so a failure retries
                    // with NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                Prefs.setChatAccess(false);
            } else {
                chatItem.setSelected(true);

                if (Constants.debugMode)
                    Log.e("continue_test", chatName + "-----" + notifiedName);

                // The conversation must be the chat last named by a shortcut, notification or row,
                // e.g. "team" against "Team" proceeds.
                if (!chatName.equalsIgnoreCase(notifiedName)) {
                    if (Constants.debugMode)
                        Log.e("continue_test_1", chatName + "-----" + notifiedName);
                    return;
                }

                if (list.contains(chatItem) && list.get(list.indexOf(chatItem)).isLocked()) {

                    if (Constants.debugMode)
                        Log.e("continue_test_2", chatName + "-----" + notifiedName);

                    Log.w("Runnable isNeedLock", "Runnable isNeedLock " + allowLock);
                    Prefs.setLockedPackageName(chatName);
                    Prefs.setChatLocked(true);
                    if (Constants.debugMode)
                        Log.e("testing  3", currentPackage + " ----- " + currentPackage);
                    // The passcode needs allowLock, the 500 ms gate, and the target app as the
                    // last event's package.
                    if (allowLock && System.currentTimeMillis() > Prefs.getLockTime() + 500 && currentPackage.equalsIgnoreCase(Constants.whatsAppPackage)) {
                        showPasscodeScreen();

                    }

                    // allowLock turns false even when the passcode was not shown, blocking further
                    // chat locks until another event reopens it.
                    allowLock = false;

                } else {
                    Prefs.setChatLocked(false);
                }
            }
        }
    }

    /**
     * Non-null only while a notification click is being handled; OverlayHideTask.run clears it.
     */
    public OverlayHideTask pendingTask = null;

}
