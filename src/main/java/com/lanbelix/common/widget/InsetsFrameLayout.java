/*
 * Frame layout that remembers the last window insets it received and re-sends them to each visible
 * child before every measure pass. Each child therefore gets the full insets, and the layout
 * returns the insets with system window insets consumed to its own parent.
 */
package com.lanbelix.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.core.util.ObjectsCompat;

public final class InsetsFrameLayout extends FrameLayout {
    private Object lastInsets;

    @SuppressWarnings("unused")
    public InsetsFrameLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public InsetsFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @SuppressWarnings("unused")
    public InsetsFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // ObjectsCompat.equals compares by value, so receiving equal insets again does not request
        // another layout. A new value is stored and triggers a fresh measure, where it is
        // dispatched.
        if (!ObjectsCompat.equals(lastInsets, insets)) {
            lastInsets = insets;
            requestLayout();
        }
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (lastInsets != null) {
            WindowInsets insets = (WindowInsets) lastInsets;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Children marked GONE are skipped. Every other child receives the same stored
                // insets before the frame is measured.
                if (child.getVisibility() != GONE) {
                    child.dispatchApplyWindowInsets(insets);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
