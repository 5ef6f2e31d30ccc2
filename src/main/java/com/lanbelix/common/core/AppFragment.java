/*
 * Fragment base that forwards app access, toasts, snackbars, animations, the intent and UI-thread
 * posting to the activity it is attached to. It also lazily reads a typed argument object from its
 * arguments bundle.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

public abstract class AppFragment extends Fragment implements AppActivityInterface, AppInterface, UiThreadExecutable {
    /**
     * Set only in onAttach, so every delegating method below needs the fragment to be attached
     * first; before that the field is null.
     */
    private AppActivity appActivity;
    private AppFragmentContext appFragmentContext;

    public AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    public App getApp() {
        return appActivity.getApp();
    }

    @Override
    public void createToast(int stringResId) {
        appActivity.createToast(stringResId);
    }

    @Override
    public void createToast(CharSequence charSequence) {
        appActivity.createToast(charSequence);
    }

    @Override
    public void createSnackBar(int stringResId) {
        appActivity.createSnackBar(stringResId);
    }

    @Override
    public Snackbar createSnackBar(int stringResId, int actionResId, View.OnClickListener listener) {
        return appActivity.createSnackBar(stringResId, actionResId, listener);
    }

    public Intent getIntent() {
        return appActivity.getIntent();
    }

    /**
     * Deserialized from the arguments once and cached, so later calls return the same object; the
     * arguments must hold a bundle built by AppFragmentContext.toBundle.
     */
    public AppFragmentContext getAppFragmentContext() {
        if (appFragmentContext == null) {
            appFragmentContext = AppFragmentContext.fromBundle(getArguments());
        }
        return appFragmentContext;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        appActivity.runOnUiThread(runnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an AppActivity, so this
        // fragment can only live in such an activity.
        appActivity = (AppActivity) context;
    }

    protected void onAnimate(View view, float alpha, float translationX, Interpolator interpolator, ViewPropertyAnimatorListener listener) {
        appActivity.onAnimate(view, alpha, translationX, interpolator, listener);
    }
}
