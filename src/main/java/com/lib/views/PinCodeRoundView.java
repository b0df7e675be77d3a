package com.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalsafen.lockerforwhatsapp.w4b.R;

import app.lock.AppUtils;

/**
 * A row of PIN dots, one per digit of the PIN length; the first {@code filled} dots are drawn
 * solid, the others as rings. Drawn in code, so it needs no theme.
 */
public class PinCodeRoundView extends View {

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float dotSpacing;
    private int pinLength = 4;
    private int filled = 0;

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = AppUtils.dpToPixels(context, 16);
        dotSpacing = AppUtils.dpToPixels(context, 20);
        int color = ContextCompat.getColor(context, R.color.pin_dot_color);
        filledPaint.setColor(color);
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(color);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(AppUtils.dpToPixels(context, 1.5f));
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
        invalidate();
    }

    /**
     * Shows {@code filled} dots as entered.
     */
    public void refresh(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(pinLength * dotSize + Math.max(0, pinLength - 1) * dotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = pinLength * dotSize + Math.max(0, pinLength - 1) * dotSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        float radius = dotSize / 2f;
        for (int i = 0; i < pinLength; i++) {
            float centerX = left + i * (dotSize + dotSpacing) + radius;
            if (i < filled) {
                canvas.drawCircle(centerX, centerY, radius, filledPaint);
            } else {
                canvas.drawCircle(centerX, centerY, radius - emptyPaint.getStrokeWidth() / 2f, emptyPaint);
            }
        }
    }
}
