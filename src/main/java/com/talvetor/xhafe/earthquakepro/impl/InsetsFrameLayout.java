/*
 * Remembers the last window insets it received and, on each measure pass, hands them to every
 * visible child, so all children see the same insets instead of the first one consuming them.
 * Newer platforms deliver WindowInsets through onApplyWindowInsets and older ones a Rect through
 * fitSystemWindows. Both store into one field and request a new layout only when the value
 * changed.
 */
package com.talvetor.xhafe.earthquakepro.impl;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.core.util.ObjectsCompat;

public class InsetsFrameLayout extends FrameLayout {
    /**
     * Holds either a WindowInsets or a Rect, depending on which callback the platform uses.
     */
    private Object mLastInsets;

    public InsetsFrameLayout(Context context) {
        super(context);
    }

    public InsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            mLastInsets = insets;
            requestLayout();
        }
        // Returned consumed, since this view dispatches the stored insets to its children itself
        // during measure.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (!ObjectsCompat.equals(mLastInsets, insets)) {
            // The Rect is copied, so later changes to the caller's Rect do not alter the stored
            // value.
            if (mLastInsets == null)
                mLastInsets = new Rect(insets);
            else
                ((Rect) mLastInsets).set(insets);
            requestLayout();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Object insets = mLastInsets;
        if (insets != null) {
            if (Build.VERSION.SDK_INT >= 20) {
                WindowInsets windowInsets = (WindowInsets) insets;
                final int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        child.dispatchApplyWindowInsets(windowInsets);
                    }
                }
            } else {
                // Passes a copy, so the stored Rect is not changed by the call.
                super.fitSystemWindows(new Rect(((Rect) insets)));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
