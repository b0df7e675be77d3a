/*
 * Measures twice: first normally, so the pager creates its page views, then again with an exact
 * height equal to the tallest page plus the vertical padding.
 */
package com.dalsafen.lockerforwhatsapp.w4b.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager as tall as its tallest page, so it can wrap its content inside a dialog.
 */
public class HeightWrappingViewPager extends ViewPager {

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lays out the pages; then each page is measured at the pager's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Pages get the pager's inner width exactly and an unbounded height, so each reports its
        // natural height. Example: width 400 with padding 16 on each side measures pages at 368.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no pages, or only pages of zero height, the first measurement stands.
        if (height > 0) {
            // Example: a tallest page of 300 with padding 8 at top and bottom gives an exact
            // height of 316.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
