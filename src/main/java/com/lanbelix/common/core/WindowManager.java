/*
 * Static helpers that turn density-independent sizes into pixels and adjust where a view sits on
 * screen. The private constructor means no instance is ever made.
 */
package com.lanbelix.common.core;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public final class WindowManager {

    private WindowManager() {
    }

    public static float getPixelsFromDp(float dp, Context context) {
        // Scales by the display density, so 16 dp becomes 32 px on a screen whose density is 2.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Only for views whose layout params carry margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        // requestLayout is needed so the changed margins take effect on the next layout pass.
        view.requestLayout();
    }

    /**
     * 0 when the system declares no status bar height.
     */
    public static int getStatusBarHeight(Activity activity) {
        // Looks the dimension up by name among the platform's own resources; an id of 0 means no
        // such resource exists.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
