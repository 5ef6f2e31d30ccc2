/*
 * Keeps the latest window insets and consumes their system-window part, then hands the stored
 * insets to each non-GONE child before every measure pass; onApplyWindowInsets writes the field
 * and asks for relayout, onMeasure reads it.
 */
package com.lanbelix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.core.util.ObjectsCompat;

public class InsetsFrameLayout extends FrameLayout {
    /**
     * Null until the first onApplyWindowInsets call; while null, onMeasure dispatches nothing to
     * children.
     */
    private Object lastInsets;

    public InsetsFrameLayout(Context context) {
        super(context);
    }

    public InsetsFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InsetsFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        Object previousInsets = this.lastInsets;
        // Insets equal to the stored ones skip requestLayout, so repeated identical dispatches
        // cause no extra layout pass.
        if (!ObjectsCompat.equals(previousInsets, windowInsets)) {
            this.lastInsets = windowInsets;
            requestLayout();
        }
        // Returns the insets with the system-window part consumed, while the children still get
        // the full stored insets from onMeasure.
        return windowInsets.consumeSystemWindowInsets();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Object storedInsets = this.lastInsets;
        if (storedInsets != null) {
            int index = 0;
            int childCount = getChildCount();
            WindowInsets windowInsets = (WindowInsets) storedInsets;
            // Hand the stored insets to every child that is not GONE before measuring.
            while (index < childCount) {
                View childAt = getChildAt(index);
                if (childAt.getVisibility() != 8) {
                    childAt.dispatchApplyWindowInsets(windowInsets);
                }
                index++;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
