/*
 * Animation listener that sets a view's visibility around a fade-in or fade-out. It makes the view
 * visible at the start. At the end it hides an exit and keeps an enter visible, and on cancel it
 * applies the reverse.
 */
package com.lanbelix.common.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewPropertyAnimatorListener;

public final class ViewPropertyAnimatorObserver implements ViewPropertyAnimatorListener {


    private final boolean isExit;
    private final View view;

    public ViewPropertyAnimatorObserver(@NonNull View view, boolean isExit) {
        this.view = view;
        this.isExit = isExit;
    }

    @Override
    public void onAnimationStart(View view) {
        // The stored view is used rather than the callback argument, so one listener always acts
        // on the view passed to the constructor.
        this.view.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAnimationEnd(View view) {
        if (isExit) {
            this.view.setVisibility(View.GONE);
        } else {
            this.view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(View view) {
        // A cancelled exit leaves the view visible, and a cancelled enter hides it.
        if (isExit) {
            this.view.setVisibility(View.VISIBLE);
        } else {
            this.view.setVisibility(View.GONE);
        }
    }
}
