package com.lib.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import app.lock.AppUtils;
import keyboard.KeyboardListener;
import keys.KeyButton;

/**
 * The PIN keypad: keys 1-9, 0 and clear in four rows. A tap reports the key at once and reports
 * the end of its press effect (a short round highlight) afterwards. The keys are built in code
 * with no theme attributes, so the view also inflates from a service context.
 */
public class KeyboardView extends LinearLayout {

    /**
     * How long a key stays highlighted after a tap, in milliseconds.
     */
    public static final long RIPPLE_DURATION = 150;

    private static final KeyButton[][] ROWS = {
            {KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3},
            {KeyButton.BUTTON_4, KeyButton.BUTTON_5, KeyButton.BUTTON_6},
            {KeyButton.BUTTON_7, KeyButton.BUTTON_8, KeyButton.BUTTON_9},
            {null, KeyButton.BUTTON_0, KeyButton.BUTTON_CLEAR}
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private KeyboardListener keyboardListener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (KeyButton[] row : ROWS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (KeyButton key : row) {
                FrameLayout cell = new FrameLayout(context);
                if (key != null) {
                    int size = (int) AppUtils.dpToPixels(context, 64);
                    cell.addView(createKey(context, key), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
                }
                rowLayout.addView(cell, new LayoutParams(0, (int) AppUtils.dpToPixels(context, 72), 1f));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View createKey(Context context, final KeyButton key) {
        int textColor = ContextCompat.getColor(context, R.color.pin_key_text_color);
        View keyView;
        if (key == KeyButton.BUTTON_CLEAR) {
            ImageView clear = new ImageView(context);
            clear.setImageResource(android.R.drawable.ic_input_delete);
            clear.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            clear.setScaleType(ImageView.ScaleType.CENTER);
            clear.setContentDescription(context.getString(R.string.pin_key_clear));
            keyView = clear;
        } else {
            TextView digit = new TextView(context);
            digit.setText(String.valueOf(key.getValue()));
            digit.setTextColor(textColor);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            digit.setGravity(Gravity.CENTER);
            keyView = digit;
        }
        final GradientDrawable highlight = new GradientDrawable();
        highlight.setShape(GradientDrawable.OVAL);
        highlight.setColor(ContextCompat.getColor(context, R.color.pin_key_pressed_color));
        highlight.setAlpha(0);
        keyView.setBackground(highlight);
        keyView.setTag(key);
        keyView.setClickable(true);
        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyTapped(key, highlight);
            }
        });
        return keyView;
    }

    private void onKeyTapped(KeyButton key, final GradientDrawable highlight) {
        if (keyboardListener != null) {
            keyboardListener.onKeyPressed(key);
        }
        highlight.setAlpha(255);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                highlight.setAlpha(0);
                if (keyboardListener != null) {
                    keyboardListener.onRippleAnimationEnd();
                }
            }
        }, RIPPLE_DURATION);
    }

    public void setKeyboardButtonClickedListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
