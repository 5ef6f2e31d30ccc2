/*
 * Serves as the base activity for screens: it gives access to the shared App object, toast and
 * snackbar helpers, and a lifecycle skeleton with hooks for subclasses. onCreate sets the screen's
 * state object from onInitialiseContext, built fresh or read from the saved bundle, then calls the
 * night or light hook; onPostCreate then calls onInitialiseView. The state object is written to
 * the bundle in onSaveInstanceState, and a new intent with the theme update action recreates the
 * activity.
 */
package com.lanbelix.common.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.google.android.material.snackbar.Snackbar;
import com.lanbelix.common.R;

public abstract class AppActivity extends AppCompatActivity implements AppActivityInterface, AppInterface {

	private static final String TAG = "AppActivity";
	private static final String STATE_ACTIVITY_CONTEXT = "STATE_ACTIVITY_CONTEXT";

	@Override
	public App getApp() {
		// Passes the application context so the singleton never keeps a reference to an activity.
		return App.getInstance(getApplicationContext());
	}

	@Override
	public void createToast(int res) {
		Toast.makeText(
				this,
				res,
				Toast.LENGTH_LONG
		).show();
	}

	@Override
	public void createToast(CharSequence message) {
		final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void createSnackBar(int res) {
		// Needs a view with id coordinatorLayout in the current layout to host the snackbar; the
		// anchor is null unless a subclass overrides getSnackBarAnchorView.
		final View coordinatorLayout = findViewById(R.id.coordinatorLayout);
		final View snackBarAnchorView = getSnackBarAnchorView();

		final Snackbar snackbar = Snackbar.make(coordinatorLayout, res, Snackbar.LENGTH_LONG);
		snackbar.setAnchorView(snackBarAnchorView);

		snackbar.show();
	}

	@Override
	public Snackbar createSnackBar(int message, int action, View.OnClickListener onClickListener) {
		final View coordinatorLayout = findViewById(R.id.coordinatorLayout);
		final View snackBarAnchorView = getSnackBarAnchorView();

		// Stays on screen until dismissed or its action is used, so the instance is returned for
		// the caller to dismiss.
		final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(action, onClickListener);
		snackbar.setAnchorView(snackBarAnchorView);

		snackbar.show();
		return snackbar;
	}

	/**
	 * Subclasses override this to place snackbars above a given view; null means no anchor.
	 */
	public View getSnackBarAnchorView() {
		return null;
	}

	@Nullable
	public AppActivityContext getAppActivityContext() {
		return appActivityContext;
	}

	public DecimalFormatter createDecimalFormatter() {
		return createDecimalFormatter("###,###,##0.0#");
	}

	public DecimalFormatter createDecimalFormatter(String patternFormat) {
		return new DecimalFormatter(this, patternFormat);
	}

	public boolean isNightMode() {
		final App app = getApp();
		final boolean nightMode = app.hasNightMode();
		final boolean autoNightMode = app.hasAutoNightMode();
		final boolean nightModeCurrent = app.hasNightModeCurrent();
		// Night when the user forced night mode, or when automatic mode is on and the system is in
		// night mode; for example forced off, auto on and system night gives true.
		return (nightMode) || (autoNightMode && nightModeCurrent);
	}

	// =============================================================================================
	private AppActivityContext appActivityContext;

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		final AppActivityContext appActivityContext = getAppActivityContext();
		if (appActivityContext != null) {
			// Stored only when non-null; without the entry, a later restore through
			// onInitialiseContext(Bundle) yields null.
			outState.putSerializable(STATE_ACTIVITY_CONTEXT, appActivityContext);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		onInitialiseContext(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		final String action = intent.getAction();

		// Only the theme update action triggers recreate, after which onCreate chooses night or
		// light again.
		if (Constant.INTENT_THEME_UPDATE.equals(action)) {
			recreate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate...");

		// A fresh start asks the subclass to build its context; a recreated activity reads back
		// the one saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			this.appActivityContext = onInitialiseContext();
		} else {
			this.appActivityContext = onInitialiseContext(savedInstanceState);
		}

		if (isNightMode()) {
			onActivateNightMode();
		} else {
			onActivateLightMode();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.d(TAG, "onPostCreate...");
		// Runs after onCreate has finished, so subclasses can set up views once the content is in
		// place.
		onInitialiseView(savedInstanceState);
	}

	protected void onInitialiseView(Bundle savedInstanceState) {

	}

	protected void onActivateLightMode() {
		Log.d(TAG, "onActivateLightMode...");
	}

	protected void onActivateNightMode() {
		Log.d(TAG, "onActivateNightMode...");
	}

	protected @Nullable
	AppActivityContext onInitialiseContext(@NonNull final Bundle bundle) {
		Log.d(TAG, "onInitialiseContext (Bundle)...");
		// Returns null when the bundle holds no entry under the key.
		return (AppActivityContext) bundle.getSerializable(STATE_ACTIVITY_CONTEXT);
	}

	protected @Nullable
	AppActivityContext onInitialiseContext() {
		Log.d(TAG, "onInitialiseContext...");
		return null;
	}

	protected void onBackItemSelected() {
		finishAfterTransition();
	}

	protected void onAnimate(View view, float x, float y, Interpolator interpolator, ViewPropertyAnimatorListener animatorListener) {
		// Moves the view to the given absolute translation over 500 ms on a hardware layer.
		ViewCompat
				.animate(view)
				.translationX(x)
				.translationY(y)
				.withLayer()
				.setDuration(500)
				.setInterpolator(interpolator)
				.setListener(animatorListener)
				.start();
	}

}
