/*
 * Shows a layout that closes when its root view is tapped, registers itself with the application
 * on each resume, and sends the task to the back when the Home key is pressed.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

public class ShowViewTransparent extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_view_transparent);
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().registerActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, back included, get the default handling, so back finishes the activity as
        // usual.
        if (keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }

        moveTaskToBack(true);
        return true;
    }
}
