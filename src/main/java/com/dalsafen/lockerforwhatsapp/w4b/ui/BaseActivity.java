/*
 * Base activity that asks for the passcode again when a screen resumes after the app was away.
 * onPause records a time, and onResume compares the stored lock time with the current time. Static
 * flags on Constants, HomeActivity and the accessibility service handler can suppress one check.
 * Appbackup gets the lock screen as a result request, so a successful unlock closes it.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.Constants;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.service.WhatsBAccessibilityServiceHandler1;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request code that ties the passcode result back to onActivityResult.
     */
    public final int passcodeRequestCode = 201;

    /**
     * Only Appbackup waits for a result, so only it can react to the unlock. Both paths pass the
     * same "isClearStorage" extra and keep the lock screen out of recents.
     */
    public final void launchPasscodeLock() {
        final boolean isAppbackup = (this instanceof Appbackup);
        if (isAppbackup) {
            startActivityForResult(new Intent(this, PasscodeLockActivityWithBiomatric.class).putExtra("isClearStorage", isAppbackup).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS), passcodeRequestCode);
        } else {
            startActivity(new Intent(this, PasscodeLockActivityWithBiomatric.class).putExtra("isClearStorage", isAppbackup).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));

        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME)) {
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful unlock started from Appbackup shows a short toast and closes the calling
        // screen.
        if (requestCode == passcodeRequestCode && resultCode == RESULT_OK) {

            Toast.makeText(this, "whatsapp", Toast.LENGTH_SHORT).show();
            finish();

        }

    }

    @Override
    public void onBackPressed() {
        // Only records the current time as the last locked time.
        Prefs.setLastLockedTime(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the lock check once and clears the flags. openHomeOnConnect is left untouched on
        // this path.
        if (Constants.shouldRelock || HomeActivity.sSkipResumeCheck) {
            Log.e("accessbilityShow", "" + Constants.shouldRelock + "---------" + Constants.adReadyFlag);
            Constants.shouldRelock = false;
            HomeActivity.sSkipResumeCheck = false;
            return;
        }
        Log.e("BaseActivity", "BaseActivity " + ((Prefs.getLockTime() + 500) < System.currentTimeMillis()) + " permiss is " + WhatsBAccessibilityServiceHandler1.openHomeOnConnect);

        // A pending interstitial flag consumes this resume: it is cleared, and the lock check is
        // skipped.
        if (Constants.interstitialShown) {
            Constants.interstitialShown = false;
        } else {
            // The lock is shown once the stored lock time is more than 500 ms in the past. For
            // example, with a lock time of 10000 it does not lock at 10400 but does at 10600. It
            // is also skipped while the accessibility handler's openHomeOnConnect flag is set.
            if (Prefs.getLockTime() + 500 < System.currentTimeMillis()
                    && !WhatsBAccessibilityServiceHandler1.openHomeOnConnect) {
                launchPasscodeLock();
            }
        }
        // Reset after the check, so the flag suppresses the lock for at most one resume on this
        // path.
        WhatsBAccessibilityServiceHandler1.openHomeOnConnect = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorded on every pause, including when another screen of the app takes over.
        Prefs.setLastLockedTime(System.currentTimeMillis());

    }
}
