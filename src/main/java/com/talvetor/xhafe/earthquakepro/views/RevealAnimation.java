/*
 * Runs a circular reveal when an activity opens and a shrinking reveal before it closes, centred
 * on coordinates passed as intent extras. The constructor hides the view and waits for its first
 * layout, because size is needed for the radius. `unRevealActivity` plays the reverse and finishes
 * the activity when it ends.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

class RevealAnimation {
    /**
     * Intent extra keys for the reveal centre, in pixels of the revealed view.
     */
    static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";
    private final View mView;
    private Activity mActivity;
    private int revealX;
    private int revealY;

    RevealAnimation(View view, Intent intent, Activity activity) {
        mView = view;
        mActivity = activity;
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) &&
                intent.hasExtra(EXTRA_CIRCULAR_REVEAL_X) && intent.hasExtra(EXTRA_CIRCULAR_REVEAL_Y)) {
            // Hidden until the reveal starts, so the content does not flash before the animation.
            mView.setVisibility(View.INVISIBLE);
            revealX = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0);
            revealY = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0);
            ViewTreeObserver viewTreeObserver = mView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                revealActivity(revealX, revealY);
                                // Removing the listener makes the reveal run only once.
                                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        } else mView.setVisibility(View.VISIBLE);
    }

    private void revealActivity(int x, int y) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 1.1 times the longer side, so for 1080 by 1920 the radius is 2112 px, enough to
            // cover the view.
            double radius = 1.1 * (double) Math.max(mView.getWidth(), mView.getHeight());
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mView, x, y, 0, (float) radius);
            circularReveal.setDuration(500);
            circularReveal.setInterpolator(new AccelerateInterpolator());
            mView.setVisibility(View.VISIBLE);
            circularReveal.start();
        } else mActivity.finish();
    }

    void unRevealActivity() {
        // Below API 21 there is no circular reveal, so the activity just finishes.
        if (Build.VERSION.SDK_INT < 21)
            mActivity.finish();
        else {
            double radius = 1.1 * (double) Math.max(mView.getWidth(), mView.getHeight());
            // Uses the stored centre; if the extras were absent, both fields keep their default of
            // 0.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(mView, revealX,
                    revealY, (float) radius, 0);
            circularReveal.setDuration(500);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    mView.setVisibility(View.INVISIBLE);
                    mActivity.finish();
                    // Turns off the window exit transition so only the unreveal is seen.
                    mActivity.overridePendingTransition(0, 0);
                }
            });
            circularReveal.start();
        }
    }
}
