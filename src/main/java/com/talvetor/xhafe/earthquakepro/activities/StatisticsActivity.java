/*
 * Shows a statistics fragment whose chart options are read on a worker thread and applied to the
 * fragment on the UI thread. When the fragment reports a new chart color and color cloning is
 * enabled, the toolbar and status bar animate from the previous color to the new one. A
 * dismissible banner is shown until the user hides it, and that choice is kept in preferences.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.almeto.common.ChartOptions;
import com.almeto.common.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.fragments.StatsFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public class StatisticsActivity extends AppCompatActivity implements StatsFragment.OnColorChange {

    /**
     * primaryColor is the color now applied and lastColor the one before it, where the next
     * animation starts; both start at 0, so the first change fades in from transparent.
     */
    private int primaryColor = 0;
    private int lastColor = 0;

    private StatsFragment mStatsFragment;
    private MaterialToolbar mToolbar;
    private SharedPreferenceManager mSharedPreferenceManager;
    private Thread mLoadCharts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        // Gets whether night mode should be enabled
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            // The dark theme must be set before setContentView so the layout inflates with it.
            setTheme(R.style.ThemeBaseDark);
        }

        setContentView(R.layout.activity_statistics);

        // Get instance of the fragment or create a new one
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment under the
            // "fragment" tag, so it is looked up rather than created again.
            mStatsFragment = (StatsFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        } else {
            mStatsFragment = new StatsFragment();
        }

        if (mStatsFragment != null && !mStatsFragment.isInLayout()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentView, mStatsFragment, "fragment")
                    .commit();
        }

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Load the chart options
        loadChartsTask();

        MaterialCardView bannerView = findViewById(R.id.bannerView);
        TextView bannerTextView = findViewById(R.id.bannerTextView);
        bannerTextView.setText(R.string.stats_banner_text);

        // Show banner if user has not dismissed it or default state
        if (mSharedPreferenceManager.showStatsBanner()) {
            bannerView.setVisibility(View.VISIBLE);
        }

        MaterialButton bannerButton = findViewById(R.id.bannerButton);
        bannerButton.setText(R.string.ok);
        bannerButton.setOnClickListener(view -> {
            mSharedPreferenceManager.setShowStatsBanner(false);
            bannerView.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        // The loader thread is interrupted before teardown; it checks no flag itself, so this only
        // sets its interrupt status.
        if (mLoadCharts != null) {
            mLoadCharts.interrupt();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onColorChanged(int color, int accentColor) {
        // Only extract color if that preference is enabled
        if (mSharedPreferenceManager.isChartColorCloningEnabled()) {
            // Only a real change animates; lastColor takes the old value first so the animation
            // starts from it. The colors are still tracked in night mode, where setToolbarColor
            // skips the animation.
            if (primaryColor != color) {
                lastColor = primaryColor;
                primaryColor = color;
                setToolbarColor(primaryColor);
            }
        }
    }

    private void setToolbarColor(int color) {
        // Do not change if in dark mode
        if (!mSharedPreferenceManager.isNightModeEnabled()) {
            // Two 500 ms ARGB animations run side by side from lastColor to the new color, one for
            // the toolbar background and one for the status bar.
            ValueAnimator backgroundAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), lastColor, color);
            backgroundAnimation.setDuration(500);
            backgroundAnimation.addUpdateListener(valueAnimator ->
                    mToolbar.setBackgroundColor((int) valueAnimator.getAnimatedValue()));

            ValueAnimator statusBarAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), lastColor, color);
            statusBarAnimation.setDuration(500);
            statusBarAnimation.addUpdateListener(valueAnimator -> {
                        // Window.setStatusBarColor exists only from API 21, so older versions
                        // animate just the toolbar.
                        if (Build.VERSION.SDK_INT >= 21) {
                            getWindow().setStatusBarColor((int) valueAnimator.getAnimatedValue());
                        }
                    }
            );

            backgroundAnimation.start();
            statusBarAnimation.start();
        }
    }

    private void setupCharts(ChartOptions options) {
        // Update UI
        if (mStatsFragment != null && mStatsFragment.isVisible()) {
            mStatsFragment.refreshUI(options);
        } else if (mStatsFragment != null && mStatsFragment.getView() != null
                && mStatsFragment.getView().getWindowToken() == null) {
            // The view is not attached to the window yet; apply the options once it is
            mStatsFragment.getView().post(() -> setupCharts(options));
        }
    }

    private void loadChartsTask() {
        // ChartOptions.getAll runs off the main thread, and only the UI update is posted back.
        mLoadCharts = new Thread(() -> {
            // Obtain the chart settings
            ChartOptions options = new ChartOptions(this).getAll();
            runOnUiThread(() -> setupCharts(options));
        });

        mLoadCharts.start();
    }
}
