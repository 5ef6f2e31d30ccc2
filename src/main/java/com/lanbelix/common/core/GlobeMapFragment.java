/*
 * Base for globe screens built on the Maply globe fragment, giving them the same helpers app
 * fragments use: the App instance, a task executor, the screen context read from the arguments
 * bundle, and forwarding of toasts, snack bars, animations and UI-thread work to the host
 * AppActivity. The host activity is captured in onAttach, so every forwarding method needs the
 * fragment to be attached first; before that the field is null.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;

public abstract class GlobeMapFragment extends com.mousebird.maply.GlobeMapFragment implements UiThreadExecutable {
    private AppTaskExecutor appTaskExecutor;
    private AppFragmentContext appFragmentContext;
    private AppActivity appActivity;

    public synchronized App getApp() {
        return App.getInstance(getContext());
    }

    public boolean hasTaskRunning() {
        return getAppTaskExecutor().hasTaskAlive();
    }

    /**
     * Created on first use and kept for the fragment's lifetime, so hasTaskRunning and every
     * caller share one executor.
     */
    public AppTaskExecutor getAppTaskExecutor() {
        if (appTaskExecutor == null) {
            appTaskExecutor = new AppTaskExecutor();
        }
        return appTaskExecutor;
    }

    /**
     * Decoded once from the arguments bundle and then cached, so later changes to the arguments
     * are not seen.
     */
    public AppFragmentContext getAppFragmentContext() {
        if (appFragmentContext == null) {
            Bundle bundle = getArguments();
            appFragmentContext = AppFragmentContext.fromBundle(bundle);
        }
        return appFragmentContext;
    }

    public AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        appActivity.runOnUiThread(runnable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppActivity; any other host throws
        // ClassCastException here.
        appActivity = (AppActivity) context;
    }

    @Override
    protected MapDisplayType chooseDisplayType() {
        return MapDisplayType.Globe;
    }

    public void createToast(int resId) {
        appActivity.createToast(resId);
    }

    public void createSnackBar(int resId) {
        appActivity.createSnackBar(resId);
    }

    public void createSnackBar(int messageResId, int textResId, View.OnClickListener onClickListener) {
        appActivity.createSnackBar(messageResId, textResId, onClickListener);
    }

    protected void onAnimate(View view,
                             float propertyValue,
                             float translationValue,
                             Interpolator interpolator,
                             ViewPropertyAnimatorListener viewPropertyAnimatorListener) {
        appActivity.onAnimate(view, propertyValue, translationValue, interpolator, viewPropertyAnimatorListener);
    }
}
