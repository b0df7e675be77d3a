/*
 * Acts as an entry point that opens the SpaceProtect PIN screen in a fresh task and then closes
 * itself at once. The launch intent asks for setup mode when no passcode is stored. It also sets
 * "flag" to false, so a back press on that screen sends the task to the background instead of
 * finishing it.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

public class SpaceManager extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_manager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = new Intent(this, SpaceProtect.class);
        // Without a stored passcode the lock screen starts in setup mode
        if (!UILApplication.getInstance().getPreferences().contains("passCode"))
            intent.putExtra("type", 0);
        intent.putExtra("flag", false);
        intent.putExtra("from_sapce_manage", true);
        // NEW_TASK combined with CLEAR_TASK discards whatever the target task already holds, so
        // SpaceProtect starts as its root. EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().registerActivity(this);
    }
}
