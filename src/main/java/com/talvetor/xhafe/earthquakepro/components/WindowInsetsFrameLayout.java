/*
 * A frame layout that keeps the latest window insets and hands the same insets to each child,
 * instead of letting the first child consume them. On API 20 and later the insets arrive as
 * WindowInsets through onApplyWindowInsets; on older versions they arrive as a Rect through
 * fitSystemWindows. Both paths store the insets and request a layout only when they change.
 * onMeasure then passes them on before measuring: to each visible child on newer versions, and to
 * the superclass's handling on older ones.
 */
package com.talvetor.xhafe.earthquakepro.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.ObjectsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout {

    /**
     * Holds a WindowInsets on API 20 and later and a Rect on older versions, so every use casts it
     * by version.
     */
    private Object mLastInsets;

    public WindowInsetsFrameLayout(Context context) {
        super(context);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            mLastInsets = insets;
            requestLayout();
        }

        // Consuming the system window part keeps these insets from being applied again further
        // along.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            if (mLastInsets == null) {
                // The Rect is copied into an instance this view owns, so later changes to the
                // caller's rect leave it as it was.
                mLastInsets = new Rect(insets);
            } else {
                ((Rect) mLastInsets).set(insets);
            }

            requestLayout();
        }
        // Returning true marks the insets as handled.
        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Hand the last received insets to every visible child
        if (mLastInsets != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                WindowInsets insets = (WindowInsets) mLastInsets;
                final int l = getChildCount();
                for (int i = 0; i < l; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        child.dispatchApplyWindowInsets(insets);
                    }
                }
            } else {
                // A fresh copy is passed so the stored Rect keeps its values, whatever the
                // superclass does with its argument.
                super.fitSystemWindows(new Rect((Rect) mLastInsets));
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
