package com.lanbelix;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.WindowManager;
import com.lanbelix.common.ioo.EarthquakeStreamActivity;
import com.lanbelix.common.ioo.EarthquakeStreamServiceResult;
import com.lanbelix.common.location.LocalisableActivityCallback;

/**
 * AppActivity base class responsible for displaying the earthquake details as both a list and a
 * map.
 */
public abstract class EarthquakeCartographicActivity extends EarthquakeStreamActivity implements
        EarthquakeCartographicObserver, EarthquakeCartographicActivityBottomSheetCallbackObserver {
    /**
     * The callback is built with this activity and registered on the behaviour in
     * onInitialiseView. It keeps its own copy of the sheet state and a flag for whether extras
     * were requested.
     */
    protected final EarthquakeCartographicActivityBottomSheetCallback bottomSheetCallback =
            new EarthquakeCartographicActivityBottomSheetCallback(this);
    protected BottomSheetBehavior<View> bottomSheetBehavior;
    protected NestedScrollView nestedScrollView;
    protected ProgressBar progressBarView;
    protected DetailFragment detailFragment;

    @Override
    public EarthquakeCartographicActivityContext getAppActivityContext() {
        return (EarthquakeCartographicActivityContext) super.getAppActivityContext();
    }

    @Override
    protected EarthquakeCartographicActivityContext onInitialiseContext() {
        return new EarthquakeCartographicActivityContext();
    }

    @Override
    public View getSnackBarAnchorView() {
        // determine the anchor view depending on the current state of the earthquake panel
        switch (bottomSheetBehavior.getState()) {
            case BottomSheetBehavior.STATE_HIDDEN:
                return findViewById(R.id.locationFab);
            case BottomSheetBehavior.STATE_COLLAPSED:
                return nestedScrollView;
            case BottomSheetBehavior.STATE_EXPANDED:
            default:
                return null;
        }
    }

    @Override
    public void onCreateSession(final EarthquakeStreamServiceResult result) {
        super.onCreateSession(result);
        // Session data goes to super first, so the intent's earthquake and the feature update see
        // the new session. The intent's earthquake is applied again on every create, update and
        // error.
        onDeserializeExtras();
        onFeatureUpdate();
    }

    @Override
    public void onUpdateSession(final EarthquakeStreamServiceResult result) {
        // reference to the app activity context
        final EarthquakeCartographicActivityContext cartographicActivityContext =
                getAppActivityContext();

        // requires the update result later
        cartographicActivityContext.setPendingResult(result);

        // The pending result is overwritten on every update, so tapping Show applies only the
        // latest one. While a prompt is showing, the flag is false, so later updates replace the
        // pending result without stacking another snack bar.
        if (cartographicActivityContext.acceptsUpdatePrompt()) {
            createSnackBar(R.string.new_data_available, R.string.show, event -> {
                // The prompt is allowed again once the user taps Show, or once it is dismissed.
                cartographicActivityContext.setAcceptsUpdatePrompt(true);
                super.onUpdateSession(cartographicActivityContext.getPendingResult());
                onDeserializeExtras();
                onFeatureUpdate();
            }).addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    cartographicActivityContext.setAcceptsUpdatePrompt(true);
                }
            });
            cartographicActivityContext.setAcceptsUpdatePrompt(false);
        }
    }

    @Override
    public void onErrorSession(final EarthquakeStreamServiceResult result) {
        super.onErrorSession(result);
        onDeserializeExtras();
        onFeatureUpdate();
    }

    @Override
    public int getStatusBarSize() {
        // reference to the app activity context
        final EarthquakeCartographicActivityContext cartographicActivityContext =
                getAppActivityContext();

        // initialise the status bar height if appropriate
        if (!cartographicActivityContext.hasStatusBarHeight()) {
            // Measured once and cached in the context; -1 in the context means not yet measured.
            cartographicActivityContext.setStatusBarHeight(WindowManager.getStatusBarHeight(this));
        }

        // just return the height of the status bar
        return cartographicActivityContext.getStatusBarHeight();
    }

    @Override
    public void onPanelAdjust(final int left, final int top, final int right, final int bottom) {
        nestedScrollView.setPadding(left, top, right, bottom);
    }

    @Override
    public void onPanelExpand() {
        // Reached through the callback's onExtraRequest. It records the state, clears keep-hidden
        // and refreshes the detail fragment, if any.
        Log.d("EarthquakeCartoActivity", "onPanelExpand...");

        // cache the current state of the bottom sheet behaviour
        final int state = bottomSheetBehavior.getState();

        // reference to the app activity context
        final EarthquakeCartographicActivityContext cartographicActivityContext =
                getAppActivityContext();

        // update the context with the latest behaviour state
        cartographicActivityContext.setPanelState(state);

        // we don't keep the panel hidden at this point
        cartographicActivityContext.setKeepHidden(false);

        // trigger an interactive update in the detail fragment on expanding the bottom sheet, if
        // such detail fragment is present
        if (detailFragment != null) {
            detailFragment.onInteractionUpdate();
        }
    }

    @Override
    public void onPanelHide() {
        // Setting keep-hidden makes later onSelect calls without shouldInteractWithMap return
        // early until the sheet is collapsed, expanded or shown by an explicit selection.
        Log.d("EarthquakeCartoActivity", "onPanelHide...");

        // cache the current state of the bottom sheet behaviour
        final int state = bottomSheetBehavior.getState();

        // reference to the app activity context
        final EarthquakeCartographicActivityContext cartographicActivityContext =
                getAppActivityContext();

        // update the context with the latest behaviour state
        cartographicActivityContext.setPanelState(state);

        // we intend to keep the panel hidden at this point
        cartographicActivityContext.setKeepHidden(true);
    }

    @Override
    public void onPanelCollapse() {
        Log.d("EarthquakeCartoActivity", "onPanelCollapse...");

        // cache the current state of the bottom sheet behaviour
        final int state = bottomSheetBehavior.getState();

        // reference to the app activity context
        final EarthquakeCartographicActivityContext cartographicActivityContext =
                getAppActivityContext();

        // update the context with the latest behaviour state
        cartographicActivityContext.setPanelState(state);

        // we don't keep the panel hidden at this point
        cartographicActivityContext.setKeepHidden(false);
    }

    @Override
    public void onCreateBackgroundTask() {
        Log.d("EarthquakeCartoActivity", "onCreateBackgroundTask...");

        if (progressBarView != null) {
            progressBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompleteBackgroundTask() {
        Log.d("EarthquakeCartoActivity", "onCompleteBackgroundTask...");

        if (progressBarView != null) {
            progressBarView.setVisibility(View.GONE);
        }
    }

    /**
     * This is our link to the detail fragment.
     *
     * @param earthquake            The earthquake instance.
     * @param shouldInteractWithMap flag indicating if the panel should be shown even when it is
     *                              meant to stay hidden.
     */
    @Override
    public void onSelect(final EarthquakeModel earthquake, final boolean shouldInteractWithMap) {
        Log.d("EarthquakeCartoActivity", "onSelect...");

        // reference to the app activity context
        final EarthquakeCartographicActivityContext cartographicActivityContext =
                getAppActivityContext();

        // determine if we should terminate the update request
        if (cartographicActivityContext.keepHidden() && !shouldInteractWithMap) {
            return;
        }

        cartographicActivityContext.setKeepHidden(false);

        // create the fragment context
        final EarthquakeFragmentContext context = getDetailFragmentContext(earthquake);

        // create the detail fragment
        detailFragment = (DetailFragment) FragmentFactory.create(FragmentFactory.TYPE_DETAIL,
                context);

        // load the fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.earthquakeDetailFragmentView, detailFragment).commitNow();

        // state
        final int state = bottomSheetBehavior.getState();

        // set to the collapsed state if this is currently hidden
        if (state == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // When expanded, the expanded slide and state are replayed so the new fragment gets the
        // full padding and an onPanelExpand. Otherwise, extras are repeated only if they were
        // already requested.
        if (bottomSheetCallback.isExpanded()) {
            bottomSheetCallback.onRecreateExpanded();
        } else {
            bottomSheetCallback.onExtraUpdate();
        }

        // Clearing the flag after the replay lets the next move to expanded request extras again
        // for this fragment.
        bottomSheetCallback.onStateReset();
    }

    /**
     * Initiates the view component associated to the activity.
     *
     * @param bundle The activity bundle, it can be null.
     */
    @Override
    protected void onInitialiseView(final Bundle bundle) {
        Log.d("EarthquakeCartoActivity", "onInitialiseView...");
        nestedScrollView = findViewById(R.id.earthquakeLayout);
        progressBarView = findViewById(R.id.progressBarView);
        bottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView);
        // The sheet always starts hidden. On a restore, the panel state saved in the context
        // replaces this.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        if (bundle != null) {
            // reference to the app activity context
            final EarthquakeCartographicActivityContext cartographicActivityContext =
                    getAppActivityContext();

            // retrieve the panel state
            final int state = cartographicActivityContext.getPanelState();

            // reposition the panel
            bottomSheetBehavior.setState(state);
            // The callback's copy is set directly too, so isExpanded() matches the restored state.
            bottomSheetCallback.setState(state);
        }
    }

    /**
     * Sets the feature. The base class should be resilient and must know how to react on different
     * features.
     */
    protected abstract void onFeatureUpdate();

    /**
     * Deserialises the extras specified in the intent that starts this activity.
     */
    protected void onDeserializeExtras() {
        // If the intent carries an earthquake, it is shown. Without one, only the view action and
        // the custom open action report an unsupported link; any other action, or none, does
        // nothing.
        Log.d("EarthquakeCartoActivity", "onDeserializeExtras...");

        // retrieve the intent that started this activity
        final Intent intent = getIntent();

        // retrieve the action, does nothing if null
        final String action = intent.getAction();

        // retrieve the earthquake resource from the intent
        final EarthquakeModel earthquake = EarthquakeModel.fromIntent(intent);

        if (earthquake != null) {
            // set the single item specific to a subclass class implementation
            onCreateItem(earthquake);
        } else if (Intent.ACTION_VIEW.equals(action)
                || "com.example.earthquake.ACTION_OPEN_EARTHQUAKE".equals(action)) {
            createSnackBar(R.string.unsupported_link);
        }
    }

    /**
     * Sets or updates the single earthquake resource in this class.
     *
     * @param earthquake The single resource to show.
     */
    protected abstract void onCreateItem(EarthquakeModel earthquake);

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        // The map dark theme is set after super, so it takes precedence over the theme set there.
        setTheme(R.style.ThemeMapDark);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the extras request only if it was made before, for example on returning with the
        // sheet expanded.
        bottomSheetCallback.onExtraUpdate();
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        return new LocalisableActivityCallback(this) {
            @Override
            protected void onLocationUpdate(final Location location) {
                super.onLocationUpdate(location);

                // No detail fragment exists until the first selection.
                if (detailFragment != null) {
                    detailFragment.onUpdateLocation(location);
                }
            }
        };
    }

    /**
     * Creates the appropriate earthquake fragment context based on this activity implementation and
     * the provided earthquake resource.
     *
     * @param earthquake The earthquake instance.
     *
     * @return The appropriate earthquake fragment context.
     */
    public abstract EarthquakeFragmentContext getDetailFragmentContext(EarthquakeModel earthquake);
}
