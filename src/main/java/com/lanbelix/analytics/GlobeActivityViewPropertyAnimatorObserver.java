/*
 * Keeps a view's visibility in step with a show or hide animation: the view is visible at the
 * start, and at the end it is gone after an exit or visible after an entry. A cancelled animation
 * leaves the opposite state: a cancelled exit stays visible, and a cancelled entry becomes gone.
 */
package com.lanbelix.analytics;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewPropertyAnimatorListener;

public class GlobeActivityViewPropertyAnimatorObserver implements ViewPropertyAnimatorListener {

    protected final View boundView;
    protected final boolean isExit;

    public GlobeActivityViewPropertyAnimatorObserver(@NonNull View view, boolean isExit) {
        this.boundView = view;
        this.isExit = isExit;
    }

    @Override
    public void onAnimationStart(@NonNull View view) {
        boundView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(@NonNull View view) {
        if (isExit) {
            boundView.setVisibility(View.GONE);
        } else {
            boundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(@NonNull View view) {
        if (isExit) {
            boundView.setVisibility(View.VISIBLE);
        } else {
            boundView.setVisibility(View.GONE);
        }
    }
}
