/*
 * Frame layout that keeps the last window insets it was given and requests a new layout only when
 * they change. On each measure pass it re-sends those insets to every child that is not GONE
 * before measuring. This way children still receive the insets even though this view consumes
 * them.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.core.util.ObjectsCompat;

/**
 * Simple implementation that acts identically to FrameLayout but also
 * notifies children of insets retrieved via
 * {@link View#onApplyWindowInsets(WindowInsets)}.
 */
public class InsetsFrameLayout extends FrameLayout {
    private Object lastInsets;

    public InsetsFrameLayout(final Context context) {
        super(context);
    }

    public InsetsFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetsFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WindowInsets onApplyWindowInsets(final WindowInsets insets) {
        // Equal insets skip the relayout, so repeated identical dispatches cost nothing.
        if (!ObjectsCompat.equals(lastInsets, insets)) {
            lastInsets = insets;

            requestLayout();
        }

        /*
         * Consume all insets, so they aren't re-added by padding.
         */
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (null != lastInsets) {
            final int childCount = getChildCount();
            final WindowInsets windowInsets = (WindowInsets) lastInsets;

            for (int index = 0; index < childCount; index++) {
                final View childView = getChildAt(index);

                // GONE children take no space and are skipped, but INVISIBLE ones still receive
                // the insets.
                if (childView.getVisibility() != View.GONE) {
                    childView.dispatchApplyWindowInsets(windowInsets);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
