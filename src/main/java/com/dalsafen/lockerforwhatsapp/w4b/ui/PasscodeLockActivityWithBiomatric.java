/*
 * Runs a four-digit PIN lock screen that unlocks, creates, confirms or changes the app passcode,
 * with fingerprint unlock through FingerprintHelper on Android 10 and lower and through
 * BiometricPrompt on newer releases. Keypad presses build enteredPin in onKeyPressed, and
 * handlePinSubmit then acts according to the current lockType step. Success ends in finishUnlock,
 * which closes the screen only once a recovery email is set or skipped. The fields lockType,
 * originalLockType, enteredPin, firstPin and isProcessing carry the state between these calls, and
 * clearPinDelayed resets it after each submit. In lock mode the screen talks to the rest of the
 * app through local broadcasts, and while unlocking it shows a banner ad with an in-house app
 * promotion as fallback.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lock.AdsHelper;
import app.lock.AppUtils;
import app.lock.Constants;
import app.lock.LockAction;
import app.lock.Prefs;
import app.lock.VirusNagDialog;
import app.reminder.AppRotationHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lib.managers.FingerprintHelper;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;
import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

import java.util.concurrent.Executor;

import dialogs.ConfirmDialog;
import dialogs.DialogGravity;
import keyboard.KeyboardListener;
import keys.KeyButton;
import passcode.PasscodeManager;

/**
 * Because onStop always calls finish, each showing of the lock screen is a fresh instance, so no
 * typed digits or step state survive a trip to the background.
 */
public class PasscodeLockActivityWithBiomatric extends AppCompatActivity implements KeyboardListener, FingerprintHelper.FingerprintListener {

    public ImageView appIconView;
    /**
     * Promoted app used by the install button and the ad fallback; it is refilled by loadAd on
     * every resume while unlocking.
     */
    public VirusNagDialog.NagSlide recoveryAppInfo;
    public View adCustomView;
    public TextView descText;
    public TextView titleText;
    public TextView limitedPeriodText;

    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Executor biometricExecutor;

    private AlertDialog forgotPasswordDialog;
    /**
     * Number of digits in a PIN; submission fires when enteredPin reaches exactly this length.
     */
    private final int pinLength = 4;
    /**
     * Current step of the flow; handlePinSubmit, updateStepText and onBackPressed all branch on
     * it.
     */
    private LockAction lockType = LockAction.UNLOCK;
    /**
     * The mode the screen was opened in, kept apart from lockType so that after the current PIN is
     * verified the flow still knows it must go on to create a new one.
     */
    private LockAction originalLockType;

    /**
     * Digits typed so far, as decimal text; change it only through setEnteredPin so the dot row
     * stays in step.
     */
    private String enteredPin = "";
    /**
     * PIN from the create step, compared against the confirm step's entry.
     */
    private String firstPin = "";

    private KeyboardView keyboardView;
    private PinCodeRoundView pinRoundView;
    private TextView stepTextView;
    private ImageView fingerprintImage;
    private TextView fingerprintText;
    private ImageView threeDotIcon;

    private boolean isLockMode;
    private boolean fromSettings;
    private boolean isClearStorage;
    private boolean fromHomeMenu;

    private LinearLayout keyboardLayout;
    private Animation shakeAnimation;
    private PasscodeManager passcodeManager;
    /**
     * Wrong unlock attempts since the last correct PIN or the last recovery prompt.
     */
    private int failedAttempts = 0;
    /**
     * Assigned only on Android 10 and lower, so on newer releases it stays null and
     * setFingerprintVisibility does nothing.
     */
    private FingerprintManager fingerprintManager;
    private FingerprintHelper fingerprintHelper;
    /**
     * Blocks a second handlePinSubmit while a full PIN is waiting to be cleared; set on submit and
     * reset after the clear and shake delay or by the next accepted keypress.
     */
    private boolean isProcessing = false;

    private ConfirmDialog recoveryDialog;

    /**
     * Set to true in the unlock step on Android 11 and above; it makes biometric checks silent and
     * makes a biometric match unlock.
     */
    private boolean fingerprintEnabled;

    private ScreenOpenReceiver screenOpenReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Prefs.setLastAccessPackage(getPackageName());
        // Both the extra's presence and a true value are needed, so a missing "isLock" extra means
        // normal, non-lock mode.
        isLockMode = getIntent() != null && getIntent().hasExtra("isLock") && getIntent().getBooleanExtra("isLock", false);
        int style = R.style.AppTheme_No_ActionBar_PinShow;
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(style);
        screenOpenReceiver = new ScreenOpenReceiver();
        // The receiver is registered before the lock-mode broadcast below is sent; it reacts only
        // to broadcasts of this action whose isActivity extra is not true.
        LocalBroadcastManager.getInstance(this).registerReceiver(screenOpenReceiver, new IntentFilter("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN"));
        setContentView(R.layout.activity_pin_code);

        // Portrait is forced on every API level except 26 exactly, where the requested orientation
        // is left as declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing "lock_type" extra gives null, which is turned into UNLOCK just below.
        lockType = (LockAction) getIntent().getSerializableExtra("lock_type");
        fromSettings = getIntent().hasExtra("isFromSettings") ? getIntent().getBooleanExtra("isFromSettings", false) : false;
        isClearStorage = getIntent().getBooleanExtra("isClearStorage", false);
        fromHomeMenu = getIntent().getBooleanExtra("isFromHomeSideMemuBar", false);

        if (lockType == null) lockType = LockAction.UNLOCK;

        // Example: opened with CHANGE_PASSWORD and a passcode set, the screen first asks to unlock
        // (lockType UNLOCK) while originalLockType stays CHANGE_PASSWORD, so a correct PIN leads
        // on to create and confirm.
        originalLockType = lockType;

        if (lockType == LockAction.CHANGE_PASSWORD) {
            lockType = LockAction.UNLOCK;
        }

        passcodeManager = new PasscodeManager<>(this);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        keyboardLayout = this.findViewById(R.id.keyboardLayout);
        stepTextView = this.findViewById(R.id.pin_code_step_textview);
        keyboardView = this.findViewById(R.id.pin_code_keyboard_view);
        threeDotIcon = this.findViewById(R.id.three_dot_icon);
        fingerprintText = this.findViewById(R.id.pin_code_fingerprint_textview);
        appIconView = this.findViewById(R.id.app_icon);
        descText = this.findViewById(R.id.desc);
        titleText = this.findViewById(R.id.title);
        limitedPeriodText = this.findViewById(R.id.tv_limited_period);

        adCustomView = this.findViewById(R.id.adCustomView);

        if (isLockMode) {
            // The isActivity=true extra makes this screen's own receiver, and any other
            // instance's, ignore this broadcast.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN").putExtra("isActivity", true));
            // Shows the icon of the package named by the "pkg" extra; if it is not installed the
            // error is only logged and the layout's logo stays.
            try {
                ((ImageView) this.findViewById(R.id.pin_code_logo_imageview))
                        .setImageDrawable(getPackageManager().getApplicationIcon(getIntent().getStringExtra("pkg")));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        threeDotIcon.setVisibility(View.VISIBLE);
        keyboardView.setKeyboardButtonClickedListener(this);
        pinRoundView = this.findViewById(R.id.pin_code_round_view);
        pinRoundView.setPinLength(pinLength);

        // With no stored passcode, or when opened from settings, both modes become
        // CREATE_PASSWORD, which overrides any unlock or change request.
        if (!passcodeManager.isPasscodeSet() || fromSettings) {
            lockType = LockAction.CREATE_PASSWORD;
            originalLockType = LockAction.CREATE_PASSWORD;
        }

        // Android 10 and lower use the legacy fingerprint helper.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                initFingerprint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called after lockType is final, because in the unlock step on Android 11 and above it
        // also starts the biometric prompt.
        updateStepText();

        this.threeDotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotMenu();
            }
        });

        // Exceptions are caught so a failed store launch does not crash the lock screen.
        findViewById(R.id.install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setFingerprintVisibility(View.GONE);
                    Log.e("installed_app", recoveryAppInfo.getPackageId());
                    AppRotationHelper.openPlayStore(PasscodeLockActivityWithBiomatric.this, recoveryAppInfo.getPackageId(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner or the promotion is chosen again each time the
        // screen comes back.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot finish an already destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(screenOpenReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen, for example by pressing home, never leaves
        // an unlocked or half-typed lock screen behind.
        this.finish();
    }

    @Override
    public void onKeyPressed(KeyButton key) {
        // Keys are taken only below four digits; once the PIN is full further presses are ignored
        // until clearPinDelayed empties it.
        if (enteredPin.length() < pinLength) {
            isProcessing = false;
            String newPin;

            int buttonValue = key.getValue();
            if (buttonValue == KeyButton.BUTTON_CLEAR.getValue()) {
                // Clear removes the last digit and leaves an empty PIN empty.
                newPin = enteredPin.isEmpty() ? "" : enteredPin.substring(0, enteredPin.length() - 1);
            } else {
                // Digits are appended as the key's numeric value in decimal text.
                newPin = enteredPin + buttonValue;
            }

            setEnteredPin(newPin);
        }

        // Example: "123" plus the key 4 gives "1234", length 4 and isProcessing false, so
        // isProcessing turns true and the PIN is submitted once; a fifth press neither changes the
        // PIN nor resubmits.
        if (enteredPin.length() == pinLength && !isProcessing) {
            isProcessing = true;
            handlePinSubmit();
        }
    }

    public void onKeyboardReset() {
    }

    public void onKeyboardClear() {
    }

    @Override
    public void onRippleAnimationEnd() {
    }

    /**
     * Prepares the legacy fingerprint views and helper; on Android 11 and above the same views are
     * hidden and BiometricPrompt is used instead.
     */
    public void initFingerprint() {
        try {
            fingerprintImage = findViewById(R.id.pin_code_fingerprint_imageview);
            fingerprintImage.setImageResource(R.drawable.touch_id_icon);

            fingerprintText = findViewById(R.id.pin_code_fingerprint_textview);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                fingerprintHelper = new FingerprintHelper.FingerprintHelperBuilder(fingerprintManager)
                        .build(fingerprintImage, fingerprintText, this);

                // The fingerprint shortcut is offered only while unlocking, never while creating
                // or confirming a PIN, nor on the change-PIN path from the home menu.
                setFingerprintVisibility(lockType == LockAction.UNLOCK && !fromHomeMenu ? View.VISIBLE : View.GONE);
            } else {
                fingerprintImage.setVisibility(View.GONE);
                fingerprintText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFingerprintSuccess() {
        // Routed through finishUnlock, so a missing recovery email still shows the recovery dialog
        // instead of closing.
        finishUnlock();
    }

    @Override
    public void onFingerprintReadError() {
    }

    public void handlePinSubmit() {
        // Every branch ends with clearPinDelayed, which empties the PIN after a short delay and
        // releases the isProcessing guard.
        switch (lockType) {
            case UNLOCK:
                if (isPinCorrect()) {
                    failedAttempts = 0;
                    handleChangePassword();
                } else {
                    // Example: the third wrong PIN in a row raises the counter to 3, which resets
                    // it to 0 and opens the recovery dialog, so the next wrong entry counts from 1
                    // again.
                    failedAttempts++;
                    keyboardLayout.startAnimation(shakeAnimation);
                    clearPinDelayed(false);
                    // Three wrong attempts in a row offer password recovery.
                    if (failedAttempts >= 3) {
                        failedAttempts = 0;
                        showForgotPasswordDialog();
                    }
                }
                break;
            case CREATE_PASSWORD:
                // The create step only stores the first entry and moves to confirm;
                // clearPinDelayed(true) refreshes the step text afterwards.
                firstPin = enteredPin;
                lockType = LockAction.CONFIRM_PASSWORD;
                // lockType was just set to CONFIRM_PASSWORD, so this hides and stops the
                // fingerprint reader.
                setFingerprintVisibility(lockType == LockAction.UNLOCK ? View.VISIBLE : View.GONE);
                clearPinDelayed(true);
                break;
            case CONFIRM_PASSWORD:
                // On success the entered PIN, equal to firstPin, is stored, and the toast text
                // depends on whether the screen was opened to change the passcode or to set one.
                if (firstPin.equals(enteredPin)) {
                    savePasscode();
                    clearPinDelayed(false);
                    AppUtils.showToast(this, getString(originalLockType == LockAction.CHANGE_PASSWORD ? R.string.passcode_changed : R.string.passcode_set));
                    finishUnlock();
                } else {
                    keyboardLayout.startAnimation(shakeAnimation);
                    // On a mismatch the screen stays on the confirm step and keeps firstPin, so
                    // only the confirmation has to be typed again.
                    clearPinDelayed(false);
                }
                break;
        }
    }

    private void handleChangePassword() {
        // Called after a correct unlock PIN: in change mode it moves to the create step without
        // leaving the screen, otherwise the verified PIN is written back and the screen unlocks.
        if (originalLockType == LockAction.CHANGE_PASSWORD) {
            lockType = LockAction.CREATE_PASSWORD;
            setFingerprintVisibility(View.GONE);
            clearPinDelayed(true);
        } else {
            savePasscode();
            clearPinDelayed(false);
            finishUnlock();
        }
    }

    private void finishUnlock() {
        // Precondition for closing: a recovery email is set or was skipped; otherwise the recovery
        // dialog is shown and the screen stays open.
        if (Prefs.isRecoveryEmailSkipped() || !Prefs.getRecoveryEmail().isEmpty()) {
            setFingerprintVisibility(View.GONE);
            // The unlock moment is recorded in Prefs as the lock time before the screen closes.
            Prefs.setLockTime(System.currentTimeMillis());
            if (isLockMode) {
                // Only in lock mode is the shared lockScreenShowing flag cleared and
                // ACTION_LOCK_SCREEN_CLOSED sent with isUnlock=true.
                UILApplication.getInstance().lockScreenShowing = false;
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED").putExtra("isUnlock", true));
            }
            // Sets the service handler's inVoipCall flag, only when the screen was shown in lock
            // mode.
            if (isLockMode) WhatsBAccessibilityServiceHandler1.inVoipCall = true;
            finish();
        } else {
            showRecoveryEmailDialog();
        }
    }

    private void setEnteredPin(String pin) {
        // Keeps the round indicator's filled-dot count equal to the PIN length.
        enteredPin = pin;
        pinRoundView.refresh(pin.length());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void setFingerprintVisibility(int visibility) {
        // No-op when the legacy fingerprint manager was never created, which is the case on
        // Android 11 and above.
        if (fingerprintManager == null) return;

        try {
            // The reader is shown and started only when VISIBLE is asked for, the "fingure_auth"
            // setting (default true) allows it, hardware is detected and the helper reports it is
            // available.
            if (visibility == View.VISIBLE && UILApplication.getInstance().getSettings().getBoolean("fingure_auth", true)) {
                if (visibility == View.VISIBLE && fingerprintManager.isHardwareDetected() && fingerprintHelper.isAvailable()) {
                    fingerprintImage.setVisibility(View.VISIBLE);
                    fingerprintText.setVisibility(View.VISIBLE);
                    fingerprintHelper.startListening();
                    return;
                }
            }
            // Every other request, including a VISIBLE one that fails a check, stops listening and
            // hides both fingerprint views.
            fingerprintHelper.stopListening();
            fingerprintImage.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        } catch (SecurityException e) {
            e.printStackTrace();
            fingerprintImage.setVisibility(View.GONE);
            fingerprintText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first matching branch wins: lock mode, then clear-storage, then the confirm step,
        // then change mode, then the rest.
        if (isLockMode) {
            goToHome();
        } else if (isClearStorage) {
            setFingerprintVisibility(View.GONE);
            setResult(AppCompatActivity.RESULT_OK, new Intent());
            finish();
        } else if (lockType == LockAction.CONFIRM_PASSWORD) {
            lockType = LockAction.CREATE_PASSWORD;
            setFingerprintVisibility(lockType == LockAction.UNLOCK ? View.VISIBLE : View.GONE);
            clearPinDelayed(true);
        } else if (originalLockType == LockAction.CHANGE_PASSWORD) {
            setFingerprintVisibility(View.GONE);
            Prefs.setLockTime(System.currentTimeMillis());
            super.onBackPressed();
        } else {
            setFingerprintVisibility(View.GONE);
            // Opened from settings, back records the lock time and returns to the caller;
            // otherwise it leaves to the home screen.
            if (fromSettings) {
                Prefs.setLockTime(System.currentTimeMillis());
                super.onBackPressed();
            } else {
                goToHome();
            }
        }
    }

    private void goToHome() {
        // ACTION_MAIN with CATEGORY_HOME starts the device home screen, and finish removes this
        // screen from the back stack.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    private boolean isPinCorrect() {
        return passcodeManager.checkPasscode(enteredPin);
    }

    private void savePasscode() {
        passcodeManager.setPasscode(enteredPin);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only its two buttons close it. The
     * field lets both listeners dismiss the copy this screen showed last.
     */
    public void showForgotPasswordDialog() {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.send_email_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        FrameLayout container = view.findViewById(R.id.id_FrameLayout_adp);
        // A banner ad is placed in the dialog's container before the dialog is built.
        AdsHelper.showBannerAd(container, this, 80);

        TextView messageView = view.findViewById(R.id.titleMessage);
        TextView titleView = view.findViewById(R.id.title);
        TextView okBtn = view.findViewById(R.id.txtOk);
        TextView cancelBtn = view.findViewById(R.id.txtCancel);

        titleView.setText(res.getString(R.string.activity_dialog_title));
        messageView.setText(res.getString(R.string.activity_dialog_content));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgotPasswordDialog != null) forgotPasswordDialog.dismiss();
                // The dialog is dismissed before the email is sent.
                AppUtils.sendEmail(PasscodeLockActivityWithBiomatric.this);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgotPasswordDialog != null) forgotPasswordDialog.dismiss();
            }
        });

        forgotPasswordDialog = builder.create();
        forgotPasswordDialog.show();
    }

    private void showRecoveryEmailDialog() {
        // Returns early while a recovery dialog is already on screen, so repeated unlocks do not
        // stack copies.
        if (recoveryDialog != null && recoveryDialog.isShowing()) return;

        Resources res = getResources();
        ConfirmDialog.DialogBuilder builder = new ConfirmDialog.DialogBuilder(
                this,
                res.getString(R.string.passocoderecoveryemail),
                res.getString(R.string.setup)
        );

        builder.setMessage(res.getString(R.string.recoveryemailmsg));
        builder.setNegativeText(res.getString(R.string.skip));
        builder.setCancelable(false);
        builder.setTypeface(Typeface.SANS_SERIF);
        builder.setPositiveColor(res.getColor(R.color.light_blue_500));
        builder.setNegativeColor(res.getColor(R.color.light_blue_500));
        builder.setTitleVisible(false);
        builder.setTitlePosition(DialogGravity.DialogPosition.CENTER);
        builder.setMessagePosition(DialogGravity.DialogPosition.CENTER);
        builder.setShowButtons(false);

        recoveryDialog = builder.build();

        recoveryDialog.setCancelable(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.setCanceledOnTouchOutside(false);
        recoveryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both choices mark the recovery email as skipped and close this screen, then open either
        // PasswordActivity or HomeActivity.
        recoveryDialog.setDialogListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onAccept() {
                // Accepting opens PasswordActivity with a fade, records the lock time and finishes
                // before dismissing the dialog.
                setFingerprintVisibility(View.GONE);
                Prefs.setRecoveryEmailSkipped(true);
                startActivity(new Intent(PasscodeLockActivityWithBiomatric.this, PasswordActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                Prefs.setLockTime(System.currentTimeMillis());
                finish();

                if (recoveryDialog != null) recoveryDialog.dismiss();
            }

            @Override
            public void onDecline() {
                Prefs.setRecoveryEmailSkipped(true);
                // The lock time is first set one second ahead, then set again to the current time
                // when the delayed start of HomeActivity runs 150 ms after the dismiss.
                Prefs.setLockTime(System.currentTimeMillis() + 1000L);
                recoveryDialog.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(PasscodeLockActivityWithBiomatric.this, HomeActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        Prefs.setLockTime(System.currentTimeMillis());
                        finish();
                    }
                }, 150L);
            }
        });

        // The skipped flag is set as soon as the dialog shows, so a later finishUnlock closes the
        // screen instead of asking again.
        Prefs.setRecoveryEmailSkipped(true);
        recoveryDialog.show();
    }

    private void updateStepText() {
        // Sets the prompt text and menu icon for the current step; the three-dot forgot menu is
        // shown only in the unlock step.
        switch (lockType) {
            case UNLOCK:
                threeDotIcon.setVisibility(View.VISIBLE);
                stepTextView.setText(getString(R.string.pin_code_step_unlock));

                // On Android 11 and above, and not on the home-menu path, the unlock step opens
                // the biometric prompt, but only when the fingerprint preference is enabled.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !fromHomeMenu) {
                    fingerprintEnabled = true;
                    if (Prefs.isFingerprintAuthEnabled()) {
                        startBiometricAuth();
                    }
                }
                break;
            case CREATE_PASSWORD:
                threeDotIcon.setVisibility(View.GONE);
                stepTextView.setText(getString(R.string.create_passcode));
                break;
            case CONFIRM_PASSWORD:
                threeDotIcon.setVisibility(View.GONE);
                stepTextView.setText(getString(R.string.confirm_passcode));
                break;
        }
    }

    /**
     * After 300 ms the PIN is emptied, which leaves the full row of dots on screen for that time;
     * after a further delay equal to the shake length the isProcessing guard is released.
     */
    private void clearPinDelayed(final boolean updateStep) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setEnteredPin("");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isProcessing = false;
                    }
                }, shakeAnimation.getDuration());

                // Only callers that changed lockType pass true, so the prompt text follows the new
                // step after the clear.
                if (updateStep) updateStepText();
            }
        }, 300L);
    }

    private boolean canUseBiometric(boolean silent) {
        // Maps BiometricManager's status to a yes or no; when silent is false each failure reason
        // also shows a message dialog.
        switch (BiometricManager.from(this).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                if (!silent) {
                    showMessageDialog("", getString(R.string.fingerprint_error_hw_not_available), false);
                }
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                if (!silent) {
                    showMessageDialog("", getString(R.string.fingerprint_error_hw_not_available), false);
                }
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                if (!silent) {
                    showMessageDialog("", getString(R.string.fingerprint_error_no_fingerprints), false);
                }
                return false;
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            // Any other status is refused without a message.
            default:
                return false;
        }
    }

    private void startBiometricAuth() {
        // fingerprintEnabled is passed as the silent flag, so in the unlock step an unusable
        // sensor just leaves PIN entry in place.
        if (!canUseBiometric(fingerprintEnabled)) return;

        // The prompt and its PromptInfo are built once and reused by later calls, including the
        // re-prompt after a cancel.
        if (biometricPrompt == null) {
            // The main executor delivers the callbacks on the UI thread, where they change views
            // directly.
            biometricExecutor = ContextCompat.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(this, biometricExecutor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);

                    if (Constants.debugMode)
                        Log.e("ad_closed_2", Constants.shouldRelock + "---------" + Constants.adReadyFlag);

                    // When the system cancels the prompt in lock mode, it is shown again unless
                    // adReadyFlag is set. The flag is cleared after every cancel, so it suppresses
                    // only one re-prompt, posted so the cancelled prompt's fragment is gone.
                    if (errorCode == BiometricPrompt.ERROR_CANCELED) {
                        if (isLockMode && !Constants.adReadyFlag)
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    startBiometricAuth();
                                }
                            });
                        Constants.adReadyFlag = false;
                    }

                    // After permanent lockout the system error text stays visible under the
                    // keypad, so the user knows to use the PIN.
                    if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                        fingerprintText.setText(errString);
                        fingerprintText.setVisibility(View.VISIBLE);
                        if (!fingerprintEnabled) showAlertMessage(errString.toString());
                    } else {
                        fingerprintText.setVisibility(View.GONE);
                        // Only the prompt's own cancel button clears the service handler's
                        // inVoipCall flag; other errors just hide the message.
                        if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            if (Constants.debugMode)
                                Toast.makeText(PasscodeLockActivityWithBiomatric.this, "cancel", Toast.LENGTH_SHORT).show();
                            WhatsBAccessibilityServiceHandler1.inVoipCall = false;
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that does not match leaves the prompt running; only a short toast
                    // is shown.
                    super.onAuthenticationFailed();
                    Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    // With fingerprintEnabled set, a biometric match unlocks just as a correct PIN
                    // would.
                    if (fingerprintEnabled) {
                        finishUnlock();
                    } else {
                        lockType = LockAction.CREATE_PASSWORD;
                        originalLockType = LockAction.CREATE_PASSWORD;
                        fingerprintText.setVisibility(View.GONE);
                        PasscodeLockActivityWithBiomatric.this.clearPinDelayed(true);
                    }
                }
            });

            // BiometricPrompt needs a negative button text when device credentials are not
            // allowed; its press arrives as ERROR_NEGATIVE_BUTTON.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.fingerprint_auth))
                    .setSubtitle(getString(R.string.auth_recover_pass))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .build();
        }

        // Each call starts a fresh authentication on the shared prompt.
        biometricPrompt.authenticate(promptInfo);
    }

    private void showMessageDialog(String title, String message, boolean showNegative) {
        // The dialog can be cancelled only when a negative button is shown; the positive label is
        // "yes" in that mode and "ok" otherwise.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(showNegative);
        builder.setPositiveButton(getString(showNegative ? R.string.yes : R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // In the two-button mode the positive button retries biometric authentication
                // after the dismiss.
                if (showNegative) {
                    startBiometricAuth();
                }
            }
        });

        if (showNegative) {
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        builder.create().show();
    }

    private void showAlertMessage(String message) {
        try {
            // A single OK button closes it; errors while showing are only logged.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setMessage(message);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showForgotMenu() {
        // Any item of the forgot menu opens the recovery dialog, since the clicked item is not
        // checked.
        PopupMenu popupMenu = new PopupMenu(this, threeDotIcon);
        popupMenu.getMenuInflater().inflate(R.menu.forgot_pass_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showForgotPasswordDialog();
                return true;
            }
        });

        popupMenu.show();
    }

    private void loadAd() {
        // Ads run only in the unlock step; every other step hides the promotion and skips loading.
        try {
            AdView bannerAdView = findViewById(R.id.banner_bottom);
            if (lockType != LockAction.UNLOCK) {
                adCustomView.setVisibility(View.GONE);
                return;
            }

            // The tracked app is picked before the checks below, so the install button has a value
            // even when no ad request is made.
            recoveryAppInfo = AppRotationHelper.pickTrackedApp(PasscodeLockActivityWithBiomatric.this);
            // No ad is requested when lockEnabled is off or Play services are unavailable, and
            // both views keep their state.
            if (!Constants.lockEnabled) return;

            if (!AppUtils.checkPlayServices(PasscodeLockActivityWithBiomatric.this)) return;

            // The listener below sets which of the banner and the promotion is visible once the
            // request ends.
            bannerAdView.loadAd(new AdRequest.Builder().build());
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (Constants.debugMode)
                        Toast.makeText(PasscodeLockActivityWithBiomatric.this, "onAdClosed", Toast.LENGTH_SHORT).show();
                    bannerAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    if (Constants.debugMode)
                        Toast.makeText(PasscodeLockActivityWithBiomatric.this, "onAdFailedToLoad " + error, Toast.LENGTH_SHORT).show();
                    bannerAdView.setVisibility(View.GONE);
                    adCustomView.setVisibility(View.VISIBLE);

                    // Show an in-house app promotion instead of the failed banner.
                    recoveryAppInfo = AppRotationHelper.pickApp(PasscodeLockActivityWithBiomatric.this);
                    if (recoveryAppInfo != null) {
                        titleText.setText(recoveryAppInfo.getName());
                        descText.setText(recoveryAppInfo.getDescription());

                        // Only one specific package id shows the limited-period label.
                        if (recoveryAppInfo.getPackageId().equalsIgnoreCase("com.example.photosrecovery")) {
                            limitedPeriodText.setVisibility(View.VISIBLE);
                        } else {
                            limitedPeriodText.setVisibility(View.GONE);
                        }

                        appIconView.setImageResource(recoveryAppInfo.getIconRes());
                        adCustomView.setVisibility(View.VISIBLE);
                    } else {
                        adCustomView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (Constants.debugMode)
                        Toast.makeText(PasscodeLockActivityWithBiomatric.this, "onAdLoaded", Toast.LENGTH_SHORT).show();
                    bannerAdView.setVisibility(View.VISIBLE);
                    adCustomView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (Constants.debugMode)
                        Toast.makeText(getApplicationContext(), "Ad open application!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner so it can finish the activity it belongs to and clear the app's lockScreenShowing
     * flag.
     */
    public class ScreenOpenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts this screen sends itself carry isActivity=true and are ignored; any other
            // broadcast of this action finishes this screen.
            if (intent.getAction().equals("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN") &&
                    !intent.getBooleanExtra("isActivity", false)) {
                UILApplication.getInstance().lockScreenShowing = false;
                PasscodeLockActivityWithBiomatric.this.finish();
            }
        }
    }
}
