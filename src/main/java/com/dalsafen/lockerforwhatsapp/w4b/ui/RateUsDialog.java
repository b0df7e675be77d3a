/*
 * A dialog-styled activity that asks the user to rate the app. Its window passes outside touches
 * on to what is behind it, and this activity ignores those touches and the back key, so it closes
 * only through one of its three buttons or by being stopped. Rating and "already rated" both store
 * -1 as the rate-app time, and "remind later" and "already rated" set the lock time 200 ms ahead.
 * Whenever the screen stops, it records the lock time and finishes.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

public class RateUsDialog extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NOT_TOUCH_MODAL passes touches outside the window to windows behind it, and
        // WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event here, which onTouchEvent
        // ignores.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.rate_app);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnRemindLater = findViewById(R.id.btn_remind_later);
        Button btnAlreadygive = findViewById(R.id.btn_alreadygive);
        findViewById(R.id.btn_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is written before leaving for the store; the "already rated" button writes
                // the same value.
                Prefs.setRateAppMilliSec(-1L);
                Uri uri = Uri.parse("market://details?id=" + RateUsDialog.this.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store page in its own document task without history, so it does not
                // stay in this app's back stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    RateUsDialog.this.startActivity(goToMarket);
                    RateUsDialog.this.finish();
                } catch (ActivityNotFoundException e) {
                    RateUsDialog.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + RateUsDialog.this.getPackageName())));
                    RateUsDialog.this.finish();
                }
            }
        });
        btnAlreadygive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.setRateAppMilliSec(-1L);
                Prefs.setLockTime(System.currentTimeMillis() + 200L);
                RateUsDialog.this.finish();

            }
        });
        btnRemindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Remind later" leaves the rate-app time unchanged and only pushes the lock time
                // 200 ms ahead.
                Prefs.setLockTime(System.currentTimeMillis() + 200L);
                RateUsDialog.this.finish();
            }
        });
    }

    /**
     * Left empty so back does nothing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().registerActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any time the screen goes out of view, it records now as the lock time and finishes, so
        // it never stays in the back stack.
        Prefs.setLockTime(System.currentTimeMillis());
        finish();
    }

    // Ignore touches outside the dialog window
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
