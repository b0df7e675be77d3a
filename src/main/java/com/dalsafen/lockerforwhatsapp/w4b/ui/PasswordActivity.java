/*
 * Lets the user enter or change the recovery e-mail address. When the isEmailChange extra is true
 * and an address is saved, the field is prefilled with that address; when the extra is absent, it
 * is prefilled from device account names. Saving trims the input and rejects an empty or invalid
 * value with an error shown on the field. On success it stores the address, sets the lock time one
 * second ahead and restarts HomeActivity as a fresh task.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.AppUtils;
import app.lock.Prefs;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.dalsafen.lockerforwhatsapp.w4b.UILApplication;

import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;

public class PasswordActivity extends AppCompatActivity {
    private EditText emailEditText;
    private Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getSupportActionBar().hide();
        emailEditText = findViewById(R.id.et_email);
        saveButton = findViewById(R.id.btn_save);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // The presence of the extra decides the branch: if it is present but false, nothing is
        // prefilled, neither from prefs nor from accounts.
        if (getIntent() != null && getIntent().hasExtra("isEmailChange")) {
            if (!Prefs.getRecoveryEmail().isEmpty() && getIntent().getBooleanExtra("isEmailChange", false)) {
                emailEditText.setText(Prefs.getRecoveryEmail());
            }
        } else {
            // Prefill with the last device account name that looks like an e-mail address
            // If no account name matches the pattern, the field stays empty.
            for (Account account : AccountManager.get(this).getAccounts()) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailEditText.setText(account.name);
                }
            }
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The empty check on the trimmed text comes first, so input made only of
                    // whitespace gets the empty-email error rather than the invalid one.
                    if (!getEmailEditText().getText().toString().trim().isEmpty()) {
                        if (AppUtils.isValidEmail(getEmailEditText().getText().toString().trim())) {
                            InputMethodManager inputMethodManager;
                            View currentFocusedView = getCurrentFocus();
                            // The keyboard is hidden only when some view has focus, since that
                            // view supplies the window token.
                            if (currentFocusedView != null) {
                                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                            }
                            // The message is chosen before setRecoveryEmail below, so it still
                            // reflects whether an address was saved beforehand: "set" for a first
                            // address, "updated" for a change.
                            Toast.makeText(PasswordActivity.this, Prefs.getRecoveryEmail().isEmpty() ? getResources().getString(R.string.security_email_set)
                                    : getResources().getString(R.string.security_email_updated), Toast.LENGTH_SHORT).show();
                            Prefs.setRecoveryEmail(getEmailEditText().getText().toString().trim());
                            // Stored as now plus 1000 ms, so the saved lock time sits one second
                            // after the moment of saving.
                            Prefs.setLockTime(System.currentTimeMillis() + 1000L);
                            // CLEAR_TASK together with NEW_TASK removes the task's existing
                            // activities before HomeActivity starts, so pressing back from home
                            // does not come back here.
                            startActivity(new Intent(PasswordActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                            return;
                        }
                        getEmailEditText().requestFocus();
                        getEmailEditText().setError(getString(R.string.error_invalid_email));
                        return;
                    }
                    getEmailEditText().requestFocus();
                    getEmailEditText().setError(getString(R.string.error_empty_email));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private EditText getEmailEditText() {
        return emailEditText;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same Home-key handling as the other screens: the task moves to the back and the key is
        // consumed, while every other key gets the default handling.
        if (keyCode != KeyEvent.KEYCODE_HOME) {
            return super.onKeyDown(keyCode, event);
        }
        moveTaskToBack(true);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        UILApplication.getInstance().registerActivity(this);
    }
}
