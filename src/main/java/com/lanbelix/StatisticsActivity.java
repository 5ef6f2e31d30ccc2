/*
 * Hosts the statistics screen: it builds or restores a StatisticsFragmentContext, places a
 * StatisticsFragment in the fragmentView container, and sets up the toolbar and a dismissible info
 * banner. Earthquake stream events from the base activity drive the fragment: a created session or
 * an error starts a chart task at once, while an update is held as a pending result behind a
 * snackbar prompt. The fragment reports scroll colors through onUpdateColor, which records the old
 * and new colors in StatisticsActivityContext and animates the toolbar and status bar between
 * them. The fragment context is kept in the instance state bundle so a recreated activity reuses
 * it.
 */
package com.lanbelix;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.lanbelix.common.core.App;
import com.lanbelix.common.ioo.EarthquakeStreamActivity;
import com.lanbelix.common.ioo.EarthquakeStreamServiceResult;

/**
 * Stats {@link android.app.Activity}.
 * <p>
 * Implements following features:
 * <p>
 * 1. Customize app view.
 */
public final class StatisticsActivity extends EarthquakeStreamActivity implements View.OnClickListener, StatisticsFragmentObserver {


    /**
     * Bundle key under which the fragment context is saved and read back in onCreate.
     */
    private static final String STATE_FRAGMENT_CONTEXT = "STATE_FRAGMENT_CONTEXT";
    /**
     * Built from App chart settings on first creation or read back from the saved bundle, then
     * handed to FragmentFactory.
     */
    private StatisticsFragmentContext statisticsFragmentContext;
    private StatisticsFragment statisticsFragment;
    private MaterialToolbar materialToolbar;
    private MaterialCardView bannerCardView;

    @Override
    protected void onSaveInstanceState(final @NonNull Bundle outState) {
        // Serialized whole; its transient layout manager state is not carried in the bundle.
        outState.putSerializable(STATE_FRAGMENT_CONTEXT, statisticsFragmentContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    public StatisticsActivityContext getAppActivityContext() {
        return (StatisticsActivityContext) super.getAppActivityContext();
    }

    @Override
    protected StatisticsActivityContext onInitialiseContext() {
        return new StatisticsActivityContext();
    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // A fresh start builds the context from App settings; after recreation the saved one is
        // reused, so chart options survive.
        if (savedInstanceState == null) {
            this.statisticsFragmentContext = createStatisticsFragmentContext();
        } else {
            this.statisticsFragmentContext = (StatisticsFragmentContext) savedInstanceState.getSerializable(STATE_FRAGMENT_CONTEXT);
        }
        // A new fragment is created every time and replaces whatever the container holds;
        // commitNow adds it synchronously, so statisticsFragment is in place before later
        // callbacks such as onCreateSession call into it.
        statisticsFragment = (StatisticsFragment) FragmentFactory.create(FragmentFactory.TYPE_STATISTICS, statisticsFragmentContext);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentView, statisticsFragment).commitNow();
    }

    @Override
    protected void onInitialiseView(@Nullable final Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);
        // The banner is shown only while the App flag is set; onClick clears that flag.
        final boolean hasStatBanner = getApp().hasInfoStatBanner();
        materialToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(materialToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final TextView bannerTextView = findViewById(R.id.bannerTextView);
        bannerTextView.setText(R.string.stats_banner_text);
        bannerCardView = findViewById(R.id.bannerCardView);
        final int cardVisibility = hasStatBanner ? View.VISIBLE : View.GONE;
        bannerCardView.setVisibility(cardVisibility);
        final MaterialButton bannerButton = findViewById(R.id.bannerButton);
        bannerButton.setText(R.string.ok);
        bannerButton.setOnClickListener(this);
        // On recreation the stored primary color is reapplied, animating from lastColor to
        // primaryColor.
        if (savedInstanceState != null) {
            onUpdateToolbarColor(getAppActivityContext().getPrimaryColor());
        }
    }

    @Override
    public View getSnackBarAnchorView() {
        // The snackbar is anchored to the fragment's go-to-top button, found through the
        // activity's view hierarchy.
        return findViewById(R.id.goToTopFab);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home goes to onBackItemSelected, yet the item is still passed to the base handler, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackItemSelected();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View view) {
        // In this class only bannerButton registers this listener, so a click hides the banner and
        // stores that it should stay hidden.
        final App app = getApp();
        app.setInfoStatBanner(false);
        bannerCardView.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateColor(final int color, final int colorIndex) {
        // When the color differs, the current one becomes lastColor so the animation starts from
        // it: with primary red and a new green, lastColor becomes red, primary green, and the
        // toolbar fades red to green. Equal colors do nothing, so repeated scroll reports of one
        // color start no animation.
        final StatisticsActivityContext context = getAppActivityContext();
        final int currentColor = context.getPrimaryColor();
        if (currentColor != color) {
            context.setLastColor(currentColor);
            context.setPrimaryColor(color);
            onUpdateToolbarColor(color);
        }
    }

    @Override
    public void onCreateSession(final EarthquakeStreamServiceResult earthquakeStreamResult) {
        // Base handling first, then the charts are computed for the new session.
        super.onCreateSession(earthquakeStreamResult);
        statisticsFragment.onStartChartTask();
    }

    @Override
    public void onUpdateSession(final EarthquakeStreamServiceResult earthquakeStreamResult) {
        final StatisticsActivityContext appActivityContext = getAppActivityContext();
        // Each update overwrites the previous pending one, so the Show action applies only the
        // newest result.
        appActivityContext.setPendingResult(earthquakeStreamResult);
        // At most one prompt at a time. While it shows, later updates only replace the pending
        // result.
        if (appActivityContext.acceptsUpdatePrompt()) {
            // Until Show is tapped the base class never receives this update; tapping it reopens
            // prompts, passes the newest pending result to the base handler and recomputes the
            // charts.
            createSnackBar(R.string.new_data_available, R.string.show, view -> {
                appActivityContext.setAcceptsUpdatePrompt(true);
                super.onUpdateSession(appActivityContext.getPendingResult());
                statisticsFragment.onStartChartTask();
            }).addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // Any dismissal, including after the action or a timeout, lets the next update
                    // prompt again.
                    appActivityContext.setAcceptsUpdatePrompt(true);
                }
            });
            // Closes the gate until the action or a dismissal reopens it.
            appActivityContext.setAcceptsUpdatePrompt(false);
        }
    }

    @Override
    public void onErrorSession(final EarthquakeStreamServiceResult earthquakeStreamResult) {
        // Like a created session, an error still starts a chart task.
        super.onErrorSession(earthquakeStreamResult);
        statisticsFragment.onStartChartTask();
    }

    /**
     * Perform color transition in toolbar according to {@link androidx.recyclerview.widget.RecyclerView} scroll position.
     *
     * @param newColor target color
     */
    private void onUpdateToolbarColor(final int newColor) {
        Log.d("StatisticsActivity", "onUpdateToolbarColor...");
        final App app = getApp();
        final boolean hasToolbarColorCloning = app.hasToolbarColorCloning();
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        final StatisticsActivityContext context = getAppActivityContext();
        final Window activityWindow = getWindow();
        // Nothing is animated when toolbar color cloning is off or night mode is on.
        if (!hasToolbarColorCloning) {
            return;
        }
        if (isNightMode()) {
            return;
        }
        // ArgbEvaluator interpolates each ARGB channel over 300 ms; every frame is applied to both
        // the toolbar background and the status bar.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(argbEvaluator, context.getLastColor(), newColor);
        valueAnimator.setDuration(300L);
        valueAnimator.addUpdateListener(animation -> materialToolbar.setBackgroundColor((int) animation.getAnimatedValue()));
        valueAnimator.addUpdateListener(animation -> activityWindow.setStatusBarColor((int) animation.getAnimatedValue()));
        valueAnimator.start();
    }

    private StatisticsFragmentContext createStatisticsFragmentContext() {
        // Copies each chart setting from App into a new context; that context's constructor also
        // fills the date labels from the current time.
        final App app = getApp();
        final boolean canZoom = app.hasZoomOnChart();
        final boolean canTouch = app.hasTouchOnChart();
        final boolean canDoubleTap = app.hasDoubleTapOnChart();
        final boolean hasBothAxis = app.hasBothAxisOnChart();
        final boolean hasVerticalLines = app.hasVerticalLinesOnChart();
        final boolean hasHorizontalLines = app.hasHorizontalLinesOnChart();
        final boolean hasPoints = app.hasPointsOnChart();
        final boolean hasRoundedLines = app.hasRoundLineOnChart();
        final boolean isFilled = app.hasFillingOnChart();
        final StatisticsFragmentContext statisticsFragmentContext = new StatisticsFragmentContext();
        statisticsFragmentContext.setZoom(canZoom);
        statisticsFragmentContext.setTouch(canTouch);
        statisticsFragmentContext.setDoubleTap(canDoubleTap);
        statisticsFragmentContext.setBothAxis(hasBothAxis);
        statisticsFragmentContext.setVerticalLines(hasVerticalLines);
        statisticsFragmentContext.setHorizontalLines(hasHorizontalLines);
        statisticsFragmentContext.setPoints(hasPoints);
        statisticsFragmentContext.setRoundedLines(hasRoundedLines);
        statisticsFragmentContext.setFilled(isFilled);
        return statisticsFragmentContext;
    }
}
