/*
 * Hosts a StatsFragment, loads chart options on a background thread, and hands them to the
 * fragment on the UI thread. It also tints the toolbar and status bar to follow the chart color
 * that the fragment reports through OnColorChange. primaryColor and lastColor hold the current and
 * previous tint, so each change animates from the old color to the new one. After recreation the
 * fragment is found again by tag instead of being created twice, and the loader thread is
 * interrupted when the activity is destroyed.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.ChartOptions;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.google.android.material.appbar.MaterialToolbar;

public class StatsActivity extends AppCompatActivity implements StatsFragment.OnColorChange {

    /**
     * Tag under which the fragment is added and later looked up after recreation.
     */
    private static final String FRAGMENT_NAME = "fragment";
    /**
     * The current toolbar tint. lastColor holds the previous one. Both start at 0 (transparent in
     * ARGB), so the first animation fades in from transparent.
     */
    private int primaryColor = 0;
    private int lastColor = 0;
    private MaterialToolbar toolbar;
    private StatsFragment statsFragment;
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Kept in a field so onDestroy can interrupt a load that is still running.
     */
    private Thread loadCharts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        // The theme must be set before setContentView so the inflated views use it.
        if (sharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeBaseDark);

        setContentView(R.layout.activity_stats);

        // On recreation the fragment manager has already restored the fragment, so it is fetched
        // by tag rather than created again.
        if (savedInstanceState != null) {
            statsFragment = (StatsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
        } else {
            statsFragment = new StatsFragment();
        }

        // Stays null if nothing with the tag was restored, and then no transaction runs.
        if (statsFragment != null && !statsFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, statsFragment, FRAGMENT_NAME).commit();
        }

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Started after the toolbar is assigned, because setupCharts may post to the toolbar.
        loadChartsTask();
    }

    @Override
    protected void onDestroy() {
        if (loadCharts != null)
            loadCharts.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes the activity.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onColorChanged(int mainColor, int borderColor) {
        // Skips the animation when cloning is off or the color is unchanged. For example, 0 then
        // red gives lastColor 0 and primaryColor red, and a later blue gives lastColor red and
        // primaryColor blue.
        if (sharedPreferenceManager.isChartColorCloningEnabled() && primaryColor != mainColor) {
            lastColor = primaryColor;
            primaryColor = mainColor;
            setToolbarColor(primaryColor);
        }
    }

    private void setToolbarColor(int newColor) {
        // In night mode the theme colors stay and no tint is animated.
        if (!sharedPreferenceManager.isNightModeEnabled()) {
            // ArgbEvaluator blends each channel between lastColor and newColor over 500 ms.
            ValueAnimator toolBarColor = ValueAnimator.ofObject(new ArgbEvaluator(), this.lastColor, newColor);
            toolBarColor.setDuration(500);
            toolBarColor.addUpdateListener(valueAnimator -> toolbar.setBackgroundColor((Integer) valueAnimator.getAnimatedValue()));

            ValueAnimator statusBarColor = ValueAnimator.ofObject(new ArgbEvaluator(), this.lastColor, newColor);
            statusBarColor.setDuration(500);
            statusBarColor.addUpdateListener(valueAnimator -> {
                // setStatusBarColor exists only from Lollipop, so older devices animate only the
                // toolbar.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor((Integer) valueAnimator.getAnimatedValue());
                }
            });

            toolBarColor.start();
            statusBarColor.start();
        }
    }

    private void setupCharts(ChartOptions chartOptions) {
        // The fragment may not be attached or shown yet when the background load finishes, so
        // refreshUI is tried once more after the views are attached to the window.
        if (statsFragment != null && statsFragment.isVisible())
            statsFragment.refreshUI(chartOptions);
        else if (statsFragment != null)
            toolbar.post(() -> {
                if (statsFragment.isVisible())
                    statsFragment.refreshUI(chartOptions);
            });
    }

    private void loadChartsTask() {
        loadCharts = new Thread(() -> {
            // ChartOptions is built and getAll runs off the UI thread. The result goes back
            // through runOnUiThread because setupCharts touches views.
            ChartOptions chartOptions = new ChartOptions(StatsActivity.this);
            final ChartOptions op = chartOptions.getAll();
            this.runOnUiThread(() -> setupCharts(op));
        });
        loadCharts.start();
    }
}
