/*
 * Ties a bound view's visibility to a view property animation: the view is made visible when the
 * animation starts, and the end or cancel callback then sets its final state according to isExit.
 */
package com.lanbelix;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

public class GlobeActivityViewPropertyAnimatorObserver implements ViewPropertyAnimatorListener {
    protected final View boundView;
    protected final boolean isExit;

    public GlobeActivityViewPropertyAnimatorObserver(View boundView,
                                                     boolean isExit) {
        this.boundView = boundView;
        this.isExit = isExit;
    }

    @Override
    public void onAnimationStart(View view) {
        boundView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(View view) {
        if (isExit) {
            boundView.setVisibility(View.GONE);
        } else {
            boundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(View view) {
        // A cancel reverses the end result, so a cancelled exit stays VISIBLE and a cancelled
        // entry is hidden with GONE.
        if (isExit) {
            boundView.setVisibility(View.VISIBLE);
        } else {
            boundView.setVisibility(View.GONE);
        }
    }
}
