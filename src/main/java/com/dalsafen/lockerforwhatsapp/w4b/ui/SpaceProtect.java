/*
 * Shows a PIN lock screen built on PinLockActivity. A correct PIN opens Appbackup and closes this
 * screen, and wrong entries trigger nothing here. A back press depends on the launching intent's
 * "flag" extra: true finishes the screen, while false or absent stores the lock time in Prefs and
 * hides the task. The screen finishes whenever it is paused, so each return to the app must launch
 * it again. The forgot-PIN dialog passes its accept action to AppUtils.sendEmail.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;

import app.lock.AppUtils;
import app.lock.Prefs;

import com.lib.managers.PinLockActivity;
import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import dialogs.ConfirmDialog;
import dialogs.DialogGravity;

public class SpaceProtect extends PinLockActivity {


    public boolean locked = false;

    @Override
    public void onBackPressed() {
        Log.e("onback", "onback " + getIntent().getBooleanExtra("flag", false));
        // A missing "flag" extra reads as false, so intents that omit it, like the one from
        // SpaceManager, take the background branch.
        if (getIntent().getBooleanExtra("flag", false))
            finish();
        else {
            // The lock time is stored before hiding the task, and the activity is left in place
            // rather than finished at this point.
            Prefs.setLockTime(System.currentTimeMillis());
            moveTaskToBack(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Finishing on every pause means this screen never outlives leaving the foreground. It
        // must be started fresh each time.
        finish();
    }




    @Override
    public void onPinSuccess(int attempts) {
        // The fade replaces the default transition. Finishing removes the lock screen, so Back
        // from Appbackup cannot return to it.
        startActivity(new Intent(this, Appbackup.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }


    @Override
    public int getContentView() {
        return super.getContentView();
    }

    /**
     * Failed attempts are left entirely to the base class; the attempt count is not used here.
     */
    @Override
    public void onPinFailure(int attempts) {

    }

    @Override
    public void showForgotDialog() {
        Resources res = getResources();
        ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(this,
                res.getString(R.string.activity_dialog_title),
                res.getString(R.string.activity_dialog_accept))
                .setMessage(res.getString(R.string.activity_dialog_content))
                .setNegativeText(res.getString(R.string.activity_dialog_decline))
                .setCancelable(false)
                .setTypeface(Typeface.SANS_SERIF)
                .setPositiveColor(res.getColor(R.color.light_blue_500))
                .setNegativeColor(res.getColor(R.color.light_blue_500))
                .setTitleVisible(false)
                .setTitlePosition(DialogGravity.DialogPosition.CENTER)
                .setMessagePosition(DialogGravity.DialogPosition.CENTER)
                .setShowButtons(false);

        ConfirmDialog dialog = dialogBuilder.build();
        // Together with setCancelable(false), neither Back nor a touch outside dismisses the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background removes the default dialog frame, so only the dialog's
        // own layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setDialogListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onAccept() {
                AppUtils.sendEmail(SpaceProtect.this);
            }

            @Override
            public void onDecline() {
            }
        });
        dialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        UILApplication.getInstance().registerActivity(this);
    }
}
