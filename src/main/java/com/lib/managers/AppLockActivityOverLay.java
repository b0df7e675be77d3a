/*
 * Shows a full-screen PIN pad as a system overlay window and runs PIN create, confirm, change,
 * disable and unlock flows against the pin store of LockManager. The window is built and attached,
 * hidden, when the object is constructed; setLockVisibility later shows or hides it and resets the
 * entry state, the promoted-app card and fingerprint listening. Key presses build the static
 * enteredPin through setEnteredPin, and once the round view's ripple ends at full length,
 * onPinCodeEntered acts according to lockMode. Wrong entries go through onWrongPin, which counts
 * attempts in pinStep. Subclasses supply onAttemptFailed, onPinVerified and onForgotPassword. The
 * static fields are shared by all instances, so building a new overlay replaces the pin view and
 * clears the entered PIN for every instance.
 */
package com.lib.managers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;

import callback.ActionCallback;
import keyboard.KeyboardListener;
import keys.KeyButton;
import app.lock.AppUtils;
import app.lock.Prefs;
import app.lock.VirusNagDialog;
import manager.LockManager;
import app.reminder.AppRotationHelper;

import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

/**
 * PIN lock screen shown as an overlay window.
 */
public abstract class AppLockActivityOverLay implements KeyboardListener,
        View.OnClickListener, FingerprintHelper.FingerprintListener {

    public static final String TAG = AppLockActivityOverLay.class.getSimpleName();
    public static final String ACTION_CANCELLED = TAG + ".actionCancelled";
    public static LockManager lockManager;
    public static PinCodeRoundView pinCodeView;
    /**
     * Digits typed so far. It is static and is reset to empty whenever an overlay builds its
     * views.
     */
    public static String enteredPin;
    /**
     * First entry kept in create mode (0), so that confirm mode (3) can compare the second entry
     * against it.
     */
    public static String pendingPin;
    /**
     * Set to true by onPinCodeSuccess. No code here sets it back to false.
     */
    public static boolean pinVerified = false;
    public Context context;
    public View rootView;
    // Modes: 0 create, 1 disable, 2 change, 3 confirm, 4 unlock
    public int lockMode = 4;
    /**
     * Attempt counter that starts at 1. onAttemptFailed receives the value before it is
     * incremented, and success or hiding the overlay puts it back to 1.
     */
    public int pinStep = 1;
    public TextView stepTextView;
    public KeyboardView keyboardView;
    public boolean fingerprintEnabled = false;
    public FingerprintManager fingerprintManager;
    public TextView forgotTextView;
    public ImageView fingerprintImageView;
    public TextView fingerprintTextView;
    public FingerprintHelper fingerprintHelper;
    public ActionCallback listener;
    public GoHomeRunnable goHomeRunnable;
    public boolean pendingRedisplay;
    public View adView;
    public VirusNagDialog.NagSlide mAppInfo;
    public ImageView adIconView;
    public TextView adTitleView;
    public TextView adDescView;
    public TextView adLimitedView;
    public boolean hidden = false;
    public HideRunnable hideRunnable = new HideRunnable();
    public WindowManager windowManager;
    public Handler handler;
    public AppCompatImageView backArrowView;
    public ImageView threeDotIcon;

    /**
     * A requested mode of 0 leaves the default 4 in place, so construction with 0 starts in unlock
     * mode. initViews has to run before initFingerprint because initFingerprint looks up its views
     * in rootView.
     */
    public AppLockActivityOverLay(Context context, int lockMode, ActionCallback actionCallback) {

        handler = new Handler();
        this.context = context;
        this.listener = actionCallback;
        if (lockMode != 0) {
            this.lockMode = lockMode;
        }
        initViews();
        initFingerprint();

    }

    /**
     * Refreshes the shared round view with the new length, so at least one overlay must have run
     * initViews before this is called.
     */
    public static void setEnteredPin(String pin) {
        enteredPin = pin;
        pinCodeView.refresh(pin.length());
    }

    /**
     * Example in unlock mode: on the first wrong entry onAttemptFailed(1) is called and pinStep
     * becomes 2. On the third, onAttemptFailed(3) is called and pinStep becomes 4, which is
     * greater than 3, so the forgot flow runs if a PIN is stored and the counter goes back to 1.
     */
    public void onWrongPin() {
        onAttemptFailed(pinStep++);
        if (pinStep > 3 && lockMode == 4) {
            if (lockManager.getPinStore().isPinSet()) {
                onForgotPassword();
            }
            pinStep = 1;
        } else {
            // For fewer than three failures, or outside unlock mode, the forgot link stays hidden.
            forgotTextView.setVisibility(View.GONE);
        }
        setEnteredPin("");
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        keyboardView.startAnimation(shakeAnimation);

    }

    /**
     * Reached only from onRippleAnimationEnd, after exactly getPinLength() digits have been
     * entered. Every branch either returns after success or falls through to onWrongPin, except an
     * unknown mode, which returns silently.
     */
    public void onPinCodeEntered() {

        Log.w("onPinCodeInputed", "onPinCodeInputed called  " + lockMode);
        switch (lockMode) {
            case 0: // create: keep the first entry and ask for confirmation
                pendingPin = enteredPin;
                setEnteredPin("");
                lockMode = 3;
                updateStepText();
                return;
            case 1: // disable
                if (lockManager.getPinStore().verifyPin(enteredPin)) {
                    // Disabling stores a null PIN in the pin store.
                    lockManager.getPinStore().savePin(null);
                    onPinCodeSuccess();
                    return;
                }
                break;
            case 2: // change: after the old pin is verified, a new one is created
                if (lockManager.getPinStore().verifyPin(enteredPin)) {
                    // Switching to create mode makes the next full entry become pendingPin.
                    // Success is reported at this point, before the new PIN is saved.
                    lockMode = 0;
                    updateStepText();
                    setEnteredPin("");
                    onPinCodeSuccess();
                    return;
                }
                break;
            case 3: // confirm
                if (enteredPin.equals(pendingPin)) {
                    lockManager.getPinStore().savePin(enteredPin);
                    onPinCodeSuccess();
                    return;
                }
                // On a mismatch the flow restarts from create mode and then also counts as a wrong
                // attempt below.
                pendingPin = "";
                setEnteredPin("");
                lockMode = 0;
                updateStepText();
                break;
            case 4: // unlock
                if (lockManager.getPinStore().verifyPin(enteredPin)) {
                    onPinCodeSuccess();
                    return;
                }
                break;
            default:
                return;
        }

        onWrongPin();
    }

    /**
     * onPinVerified receives the attempt number of the success. For example, a correct PIN on the
     * second try passes 2, and then the counter resets to 1.
     */
    public void onPinCodeSuccess() {
        pinVerified = true;
        Log.w("onPinCodeSuccess", "onPinCodeSuccess called");
        onPinVerified(pinStep);
        pinStep = 1;
    }

    public abstract void onAttemptFailed(int attempts);

    public abstract void onPinVerified(int attempts);


    public void updateStepText() {
        stepTextView.setText(getStepText(lockMode));
    }

    /**
     * Both showing and hiding clear the forgot link, a pending GoHomeRunnable, the typed digits
     * and the attempt count. Removing the runnable stops a delayed hide from closing a lock that
     * has just been shown again. Any exception is printed and ignored.
     */
    public void setLockVisibility(int visibility) {
        try {
            AppUtils.writeLog("setVisibility called " + ((visibility == View.VISIBLE) ? "Visible" : "Gone"));
            forgotTextView.setVisibility(View.GONE);
            if (goHomeRunnable != null)
                handler.removeCallbacks(goHomeRunnable);
            rootView.setVisibility(visibility);
            fingerprintImageView.setImageResource(R.drawable.touch_id_icon);
            updateFingerprint(visibility);
            setEnteredPin("");
            pinStep = 1;
            if (visibility == View.VISIBLE) {

                updateAdView();

            }
            // Records the time the lock was shown, or 0 when it is hidden.
            Prefs.setLastLockedTime((visibility == View.VISIBLE ? System.currentTimeMillis() : 0));
            // Without a network connection the promoted-app card is filled here the same way
            // updateAdView does it, whether the lock is being shown or hidden.
            if (!AppUtils.isNetworkAvailable(context)) {
                adView.setVisibility(View.VISIBLE);
                mAppInfo = getAdInfo(context);
                if (mAppInfo != null) {
                    adTitleView.setText(mAppInfo.getName());
                    adDescView.setText(mAppInfo.getDescription());
                    if (mAppInfo.getPackageId().equalsIgnoreCase("com.example.photosrecovery")) {
                        adLimitedView.setVisibility(View.VISIBLE);
                    } else {
                        adLimitedView.setVisibility(View.GONE);
                    }
                    adIconView.setImageResource(mAppInfo.getIconRes());
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
            } else {
                // With a network connection the card is refreshed only when the lock is shown.
                // Combined with the call above, that refresh runs twice.
                pendingRedisplay = false;
                if (visibility == View.VISIBLE) {
                    updateAdView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void updateFingerprint(int visibility) {
        // Null whenever the overlay was built in a mode other than unlock, because only
        // initFingerprint in mode 4 fetches the manager.
        if (fingerprintManager == null) {
            return;
        }
        try {
            if (UILApplication.getInstance().getSettings().getBoolean("fingure_auth", true)
                    && visibility == View.VISIBLE
                    && fingerprintManager.isHardwareDetected()
                    && fingerprintHelper.isAvailable()) {
                if (lockManager != null && lockManager.getPinStore().isFingerprintEnabled()) {
                    fingerprintImageView.setVisibility(View.VISIBLE);
                    fingerprintTextView.setVisibility(View.VISIBLE);
                    fingerprintHelper.startListening();
                    return;
                }
            }
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
            if (fingerprintManager.isHardwareDetected() && fingerprintHelper.isAvailable() && lockManager != null) {
                this.fingerprintHelper.stopListening();
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
        }
    }

    public abstract void onForgotPassword();

    /**
     * Gives the dialog the overlay window type so it can appear above other apps without an
     * activity. It cannot be cancelled, and only its Ok button dismisses it.
     */
    public void showDialog(Context mContext, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
        final Dialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setType(AppUtils.getOverlayWindowType());
        dialog.show();
    }

    /**
     * Does nothing if the lock is already hidden. Otherwise it notifies the callback first, then
     * hides the lock one second later through hideRunnable.
     */
    public void scheduleHide() {
        if (this.rootView.getVisibility() == View.GONE) {
            return;
        }
        if (listener != null) {
            listener.onAction();
        }
        this.handler.postDelayed(this.hideRunnable, 1000);
    }

    /**
     * Evaluation waits for the ripple animation, so the last dot is drawn before the entry is
     * checked.
     */
    @Override
    public void onRippleAnimationEnd() {
        if (enteredPin.length() == getPinLength()) {
            Log.w("onRippleAnimationEnd", "onRippleAnimationEnd called  ");
            onPinCodeEntered();
        }
    }

    public VirusNagDialog.NagSlide getAdInfo(final Context context) {
        return AppRotationHelper.pickTrackedApp(context);
    }

    @Override
    public void onFingerprintReadError() {
        Log.e(TAG, "Fingerprint READ ERROR!!!");
    }

    /**
     * Input is ignored once the PIN reaches its full length, including the clear key, until
     * something resets enteredPin. Clear on an empty entry gives an empty string. Any other key
     * appends its integer value as text; for example, "12" followed by a key with value 3 gives
     * "123".
     */
    @Override
    public void onKeyPressed(KeyButton key) {

        if (enteredPin.length() < getPinLength()) {
            int keyValue = key.getValue();
            String newPin = "";
            if (keyValue == KeyButton.BUTTON_CLEAR.getValue()) {

                if (!enteredPin.isEmpty()) {
                    newPin = enteredPin.substring(0, enteredPin.length() - 1);
                }
            } else {
                newPin = enteredPin + keyValue;
            }
            setEnteredPin(newPin);
        }
    }

    /**
     * Reports success with the current attempt count, then hides the lock.
     */
    @Override
    public void onFingerprintSuccess() {
        Log.e(TAG, "Fingerprint READ!!!");
        onPinCodeSuccess();
        setLockVisibility(View.GONE);
    }

    /**
     * Initialises the manager only if it has no pin store yet, passing the runtime subclass from
     * getActivityClass. Failures are logged and swallowed.
     */
    public final void initLockManager() {
        try {
            if (lockManager.getPinStore() == null)
                lockManager.init(context, getActivityClass());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public Class<? extends AppLockActivityOverLay> getActivityClass() {
        return getClass();
    }

    @Override
    public void onClick(View v) {
        pinStep = 1;
        forgotTextView.setVisibility(View.GONE);
        onForgotPassword();
    }

    public String getForgotText() {
        return this.context.getString(R.string.pin_code_forgot_text);
    }

    public int getPinLength() {
        return 4;
    }

    @SuppressLint("StringFormatInvalid")
    public String getStepText(int mode) {
        switch (mode) {
            case 0:
                return context.getString(R.string.pin_code_step_create, getPinLength());
            case 1:
                return context.getString(R.string.pin_code_step_disable, getPinLength());
            case 2:
                return context.getString(R.string.pin_code_step_change, getPinLength());
            case 3:
                return context.getString(R.string.pin_code_step_enable_confirm, getPinLength());
            case 4:
                return context.getString(R.string.pin_code_step_unlock, getPinLength());
            default:
                return null;
        }
    }

    public final void goToHome() {
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
            AppUtils.writeLog("goToHome try block ");
            goHomeRunnable = new GoHomeRunnable();
            handler.postDelayed(goHomeRunnable, 1500);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.writeLog("goToHome exception " + e.getMessage());
        }
    }

    /**
     * Looks up the framework's "config_showNavigationBar" boolean. An id of 0 means the resource
     * does not exist, so the result is false. The value is only logged.
     */
    public boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Compares the full physical display size with the size available to apps. For example, real
     * 1080x2340 against usable 1080x2214 gives a height difference of 126, so the method returns
     * true. It returns false before windowManager is set.
     */
    public boolean hasSoftKeys() {

        if (windowManager == null) return false;
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public void initViews() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pinCodeLayout = inflater.inflate(R.layout.activity_pin_code, null);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Log.e("hasNavBar", "hasNavBar  " + hasNavigationBar(context.getResources()));
            boolean hasSoftKeys = hasSoftKeys();
            Log.w("hasSoftKeys", "hasSoftKeys  " + hasSoftKeys);
            // With on-screen keys the overlay is laid out without limits and stays focusable for the back key
            int flags = hasSoftKeys ? WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    : WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The overlay fills the screen, uses the overlay window type from AppUtils, and is
            // translucent.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    AppUtils.getOverlayWindowType(),
                    flags,
                    PixelFormat.TRANSLUCENT);
            // With on-screen keys the layout is wrapped in CustomLayout so that the focusable
            // window can intercept the back key.
            if (hasSoftKeys) {
                CustomLayout customLayout = new CustomLayout(this);
                customLayout.addView(pinCodeLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                rootView = customLayout;
            } else {
                rootView = pinCodeLayout;
            }
            // Each window call is wrapped on its own, so a failing removal does not stop the add.
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                windowManager.addView(rootView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The window stays attached but hidden until setLockVisibility(View.VISIBLE) is
            // called.
            rootView.setVisibility(View.GONE);

            // Replaces the shared static manager and clears both shared PIN strings for all
            // instances.
            lockManager = LockManager.getInstance();
            enteredPin = "";
            pendingPin = "";
            initLockManager();

            lockManager.getPinStore().setPinEnabled(false);
            stepTextView = rootView.findViewById(R.id.pin_code_step_textview);

            pinCodeView = rootView.findViewById(R.id.pin_code_round_view);
            pinCodeView.setPinLength(getPinLength());

            forgotTextView = rootView.findViewById(R.id.pin_code_forgot_textview);
            forgotTextView.setOnClickListener(this);

            keyboardView = rootView.findViewById(R.id.pin_code_keyboard_view);
            threeDotIcon = rootView.findViewById(R.id.three_dot_icon);
            keyboardView.setKeyboardButtonClickedListener(this);
            /*Handling for backPressed listening*/
            backArrowView = rootView.findViewById(R.id.backArrow);
            backArrowView.setVisibility(View.GONE);

            // The menu that leads to the forgot flow is offered only in unlock mode.
            if (lockMode == 4) {
                threeDotIcon.setVisibility(View.VISIBLE);
            }
            forgotTextView.setText(getForgotText());

            backArrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppUtils.writeLog("back arrow clicked ");
                    goToHome();
                }
            });

            threeDotIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wraps the overlay's context in BaseAppTheme so the popup has a theme to
                    // inflate against.
                    final Context context = new ContextThemeWrapper(AppLockActivityOverLay.this.context, R.style.BaseAppTheme);
                    PopupMenu popup = new PopupMenu(context, threeDotIcon, Gravity.RIGHT);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.forgot_pass_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every menu item starts the forgot flow, with the same steps as
                            // tapping the forgot link.
                            pinStep = 1;
                            forgotTextView.setVisibility(View.GONE);
                            onForgotPassword();

                            return true;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });

            adView = rootView.findViewById(R.id.adCustomView);
            adIconView = adView.findViewById(R.id.app_icon);
            adDescView = adView.findViewById(R.id.desc);
            adLimitedView = adView.findViewById(R.id.tv_limited_period);
            adTitleView = adView.findViewById(R.id.title);
            // Uses the app last picked into mAppInfo, hands its package id to AppRotationHelper,
            // then hides the lock after the delay set in scheduleHide.
            rootView.findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.writeLog("Third party app install click");
                    AppRotationHelper.openPlayStore(AppLockActivityOverLay.this.context, mAppInfo.getPackageId(), true);
                    scheduleHide();
                }
            });
            updateStepText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In any mode other than unlock, fingerprint UI is hidden and fingerprintManager stays null,
     * which later makes updateFingerprint return early. In unlock mode it starts hidden until the
     * lock is shown.
     */
    public void initFingerprint() {

        fingerprintImageView = rootView.findViewById(R.id.pin_code_fingerprint_imageview);
        fingerprintImageView.setImageResource(R.drawable.touch_id_icon);

        fingerprintTextView = rootView.findViewById(R.id.pin_code_fingerprint_textview);
        if (lockMode == 4) {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintHelper = new FingerprintHelper.FingerprintHelperBuilder(fingerprintManager).build(fingerprintImageView, fingerprintTextView, this);
            updateFingerprint(View.GONE);
        } else {
            fingerprintImageView.setVisibility(View.GONE);
            fingerprintTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks AppRotationHelper for an app to promote. A null result hides the card. The
     * limited-period label appears only for one fixed package id.
     */
    public final void updateAdView() {

        adView.setVisibility(View.VISIBLE);
        mAppInfo = getAdInfo(context);

        if (mAppInfo != null) {
            adTitleView.setText(mAppInfo.getName());
            adDescView.setText(mAppInfo.getDescription());
            if (mAppInfo.getPackageId().equalsIgnoreCase("com.example.photosrecovery")) {
                adLimitedView.setVisibility(View.VISIBLE);
            } else {
                adLimitedView.setVisibility(View.GONE);
            }
            adIconView.setImageResource(mAppInfo.getIconRes());
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by scheduleHide. It finishes the application's cover activity, if one is set, before
     * hiding the overlay.
     */
    public class HideRunnable implements Runnable {

        @Override
        public void run() {

            Activity coverActivity = UILApplication.getInstance().coverActivity;
            if (coverActivity != null) {
                coverActivity.finish();
            }
            setLockVisibility(View.GONE);
        }
    }

    /**
     * Root container used only when soft keys are present. Configuration changes are only logged.
     */
    public class CustomLayout extends LinearLayout {

        public AppLockActivityOverLay overlay;

        public CustomLayout(AppLockActivityOverLay overlay) {
            super(overlay.context);
            this.overlay = overlay;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Log.w("newConfig", "newConfig  " + newConfig.orientation);
        }

        /**
         * Consumes the first back key-down and starts tracking it. A tracked, non-cancelled back
         * key-up then opens the home screen instead of closing anything. Repeated back key-downs
         * and all other keys go to the default handling.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.handleUpEvent(event);
                    }
                    if (event.isTracking() && !event.isCanceled()) {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppLockActivityOverLay.this.context.startActivity(homeIntent);
                        return true;
                    }
                }
            }

            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Posted 1.5 seconds after goToHome opens the home screen, and hides the lock.
     * setLockVisibility cancels it if the lock is shown or hidden first.
     */
    public class GoHomeRunnable implements Runnable {

        @Override
        public void run() {
            AppUtils.writeLog("goToHome handler called ");
            setLockVisibility(View.GONE);
        }
    }
}
