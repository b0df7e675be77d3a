/*
 * Handles the result of PIN entry on top of PinLockActivity and decides where the user goes next.
 * On success it records the unlock time and marks the password as set if needed. It then either
 * stays put, offers a recovery e-mail prompt, or opens HomeActivity. The intent's boolean flag
 * extra separates the flagged path from the normal lock path, both on success and on back press.
 * The recovery prompt and the forgot dialog are built the same way with
 * ConfirmDialog.DialogBuilder.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;

import app.lock.AppUtils;
import app.lock.Prefs;

import com.lib.managers.PinLockActivity;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import dialogs.DialogGravity.DialogPosition;
import dialogs.ConfirmDialog;

public class PinShowActivity extends PinLockActivity {
    private ConfirmDialog pinDialog;

    @Override
    public void onPinSuccess(int attempts) {
        // The flag extra defaults to false when it is absent.
        boolean isRecoverySkip = getIntent().getBooleanExtra("flag", false);
        Prefs.setLockTime(System.currentTimeMillis());
        // With the flag set, only the password-set marker is updated; this method neither starts
        // another screen nor finishes on that path.
        if (isRecoverySkip) {


            if (!Prefs.isPasswordSet()) {
                Prefs.setPasswordSet();
            }
        } else if (!Prefs.isPasswordSet()) {
            Prefs.setPasswordSet();


            if (!Prefs.isRecoveryEmailSkipped()) {
                if (Prefs.getRecoveryEmail().isEmpty()) {
                    showRecoveryEmailDialog();
                } else {
                    startAndFinish(new Intent(PinShowActivity.this, HomeActivity.class));
                }
            } else {
                startAndFinish(new Intent(PinShowActivity.this, HomeActivity.class));
            }
        } else {
            // Routing: if the prompt was never skipped and no address is saved, the recovery
            // dialog is shown, and every other case opens HomeActivity. For example, skipped=false
            // with an empty address gives the dialog, while skipped=false with an address saved
            // goes home.
            if (!Prefs.isRecoveryEmailSkipped()) {
                if (Prefs.getRecoveryEmail().isEmpty()) {
                    showRecoveryEmailDialog();
                } else {
                    startAndFinish(new Intent(PinShowActivity.this, HomeActivity.class));
                }
            } else {
                startAndFinish(new Intent(PinShowActivity.this, HomeActivity.class));
            }
        }


    }
    /**
     * Starts the target, applies a fade transition and removes this screen from the back stack.
     */
    private void startAndFinish(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        boolean isChangePassword = getIntent().getBooleanExtra("flag", false);

        // On the lock path, back stores now as the lock time and sends the task to the back
        // instead of finishing, so the lock screen stays on top; on the flagged path it simply
        // finishes.
        if (!isChangePassword) {
            Prefs.setLockTime(System.currentTimeMillis());
            moveTaskToBack(true);
        } else {
            this.finish();
        }
    }

    @Override
    public void onResume() {
        UILApplication.getInstance().registerActivity(this);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        moveTaskToBack(true);
        return true;
    }

    @Override
    public void showForgotDialog() {
        Resources res = getResources();
        ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(this, res.getString(R.string.activity_dialog_title), res.getString(R.string.activity_dialog_accept));
        dialogBuilder.setMessage(res.getString(R.string.activity_dialog_content));
        dialogBuilder.setNegativeText(res.getString(R.string.activity_dialog_decline));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTypeface(Typeface.SANS_SERIF);
        dialogBuilder.setPositiveColor(res.getColor(R.color.light_blue_500));
        dialogBuilder.setNegativeColor(res.getColor(R.color.light_blue_500));
        dialogBuilder.setTitleVisible(false);
        dialogBuilder.setTitlePosition(DialogPosition.CENTER);
        dialogBuilder.setMessagePosition(DialogPosition.CENTER);
        dialogBuilder.setShowButtons(false);

        ConfirmDialog dialog = dialogBuilder.build();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the dialog's own layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setDialogListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onAccept() {
                AppUtils.sendEmail(PinShowActivity.this);
            }

            @Override
            public void onDecline() {

            }
        });
        dialog.show();
    }


    private void showRecoveryEmailDialog() {
        // Keeps a second prompt from stacking on top if onPinSuccess runs again while one is
        // visible.
        if (pinDialog != null && pinDialog.isShowing()) {
            return;
        }
        Resources res = getResources();
        ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(PinShowActivity.this, res.getString(R.string.passocoderecoveryemail), res.getString(R.string.setup));
        dialogBuilder.setMessage(res.getString(R.string.recoveryemailmsg));
        dialogBuilder.setNegativeText(res.getString(R.string.skip));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTypeface(Typeface.SANS_SERIF);
        dialogBuilder.setPositiveColor(res.getColor(R.color.light_blue_500));
        dialogBuilder.setNegativeColor(res.getColor(R.color.light_blue_500));
        dialogBuilder.setTitleVisible(false);
        dialogBuilder.setTitlePosition(DialogPosition.CENTER);
        dialogBuilder.setMessagePosition(DialogPosition.CENTER);
        dialogBuilder.setShowButtons(false);

        pinDialog = dialogBuilder.build();
        pinDialog.setCancelable(false);
        pinDialog.setCanceledOnTouchOutside(false);
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.setDialogListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onAccept() {
                // Both buttons set the skipped flag, so onPinSuccess will not offer this prompt again. Setup
                // then goes on to PasswordActivity.
                Prefs.setRecoveryEmailSkipped(true);
                startAndFinish(new Intent(PinShowActivity.this, PasswordActivity.class));
            }

            @Override
            public void onDecline() {
                // Declining also records now as the lock time, dismisses the dialog, and waits 150
                // ms before opening HomeActivity, so the dismissal happens before the switch.
                Prefs.setRecoveryEmailSkipped(true);
                Prefs.setLockTime(System.currentTimeMillis());
                pinDialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAndFinish(new Intent(PinShowActivity.this, HomeActivity.class));
                    }
                }, 150);
            }
        });
        pinDialog.show();
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public int getContentView() {
        // Uses the base class layout unchanged.
        return super.getContentView();
    }

}
