package com.lib.managers;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsafen.lockerforwhatsapp.w4b.R;
import com.lib.views.KeyboardView;
import com.lib.views.PinCodeRoundView;

import keyboard.KeyboardListener;
import keys.KeyButton;
import manager.PinStore;

/**
 * Base of the activity PIN screens. The extra "type" 0 creates a PIN (entered, then confirmed) and
 * saves it in the app's one PIN store; any other value, or none, unlocks with the stored PIN. A
 * full PIN is checked when the press effect of its last key ends. Subclasses get the success or
 * the failure with the attempt number and open the forgot flow from the three-dot icon or the
 * forgot text.
 */
public abstract class PinLockActivity extends AppCompatActivity implements KeyboardListener {

    public static final int PIN_LENGTH = 4;

    private final PinStore pinStore = new PinStore();
    private boolean createMode;
    private boolean confirmStep;
    private String enteredPin = "";
    private String firstPin = "";
    private int attempts = 0;

    private TextView stepTextView;
    private PinCodeRoundView pinCodeRoundView;
    private TextView forgotTextView;
    private View keyboardLayout;
    private Animation shakeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        createMode = getIntent().getIntExtra("type", -1) == 0;
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        stepTextView = findViewById(R.id.pin_code_step_textview);
        pinCodeRoundView = findViewById(R.id.pin_code_round_view);
        pinCodeRoundView.setPinLength(PIN_LENGTH);
        keyboardLayout = findViewById(R.id.keyboardLayout);
        KeyboardView keyboardView = findViewById(R.id.pin_code_keyboard_view);
        keyboardView.setKeyboardButtonClickedListener(this);

        View.OnClickListener forgotListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotDialog();
            }
        };
        forgotTextView = findViewById(R.id.pin_code_forgot_textview);
        forgotTextView.setOnClickListener(forgotListener);
        // There is no PIN to recover while one is being created.
        View threeDotIcon = findViewById(R.id.three_dot_icon);
        threeDotIcon.setVisibility(createMode ? View.GONE : View.VISIBLE);
        threeDotIcon.setOnClickListener(forgotListener);

        // These screens offer no fingerprint.
        findViewById(R.id.pin_code_fingerprint_imageview).setVisibility(View.GONE);
        findViewById(R.id.pin_code_fingerprint_textview).setVisibility(View.GONE);

        updateStepText();
    }

    /**
     * The layout must hold the ids of activity_pin_code.
     */
    public int getContentView() {
        return R.layout.activity_pin_code;
    }

    /**
     * A correct PIN in unlock mode, or a confirmed new PIN (already saved) in create mode.
     * attempts counts the tries up to and including this one.
     */
    public abstract void onPinSuccess(int attempts);

    /**
     * A wrong PIN, or a confirmation that did not match. attempts is the number of this try.
     */
    public abstract void onPinFailure(int attempts);

    public abstract void showForgotDialog();

    @Override
    public void onKeyPressed(KeyButton key) {
        // Keys are ignored once the PIN is full, until it has been checked.
        if (enteredPin.length() < PIN_LENGTH) {
            if (key == KeyButton.BUTTON_CLEAR) {
                if (!enteredPin.isEmpty()) {
                    setEnteredPin(enteredPin.substring(0, enteredPin.length() - 1));
                }
            } else {
                setEnteredPin(enteredPin + key.getValue());
            }
        }
    }

    @Override
    public void onRippleAnimationEnd() {
        if (enteredPin.length() == PIN_LENGTH) {
            onPinEntered();
        }
    }

    private void setEnteredPin(String pin) {
        enteredPin = pin;
        pinCodeRoundView.refresh(pin.length());
    }

    /**
     * The PIN is cleared before the subclass is told, so a later press-effect end cannot check it a
     * second time.
     */
    private void onPinEntered() {
        String pin = enteredPin;
        setEnteredPin("");
        if (createMode && !confirmStep) {
            firstPin = pin;
            confirmStep = true;
            updateStepText();
            return;
        }
        attempts++;
        if (createMode) {
            if (pin.equals(firstPin)) {
                pinStore.savePin(pin);
                onSuccess();
                return;
            }
            // A mismatch starts the creation over.
            firstPin = "";
            confirmStep = false;
            updateStepText();
            onWrongPin();
        } else if (pinStore.verifyPin(pin)) {
            onSuccess();
        } else {
            forgotTextView.setVisibility(View.VISIBLE);
            onWrongPin();
        }
    }

    private void onSuccess() {
        int count = attempts;
        attempts = 0;
        onPinSuccess(count);
    }

    private void onWrongPin() {
        keyboardLayout.startAnimation(shakeAnimation);
        onPinFailure(attempts);
    }

    private void updateStepText() {
        if (!createMode) {
            stepTextView.setText(R.string.pin_code_step_unlock);
        } else {
            stepTextView.setText(confirmStep ? R.string.confirm_passcode : R.string.create_passcode);
        }
    }
}
