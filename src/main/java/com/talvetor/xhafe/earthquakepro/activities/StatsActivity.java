/*
 * Hosts StatsFragment under a toolbar, builds chart options on a background thread and gives them
 * to the fragment on the main thread. The fragment reports chart colors through OnColorChange.
 * When color cloning is enabled, the toolbar and status bar animate from the previous color to the
 * new one. A banner stays visible until its button is tapped, which saves the dismissal in
 * preferences.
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

public class StatsActivity extends AppCompatActivity implements StatsFragment.OnColorChange {

    private static final String FRAGMENT_NAME = "fragment";
    private SharedPreferenceManager sharedPreferenceManager;
    private StatsFragment statsFragment;
    private Thread loadCharts;
    private MaterialToolbar toolbar;
    private int primaryColor = 0;
    private int lastColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // setTheme must run before setContentView so the inflated views pick up the dark theme.
        if (this.sharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeBaseDark);
        setContentView(R.layout.activity_stats);
        // After recreation, the fragment manager has already restored the tagged fragment, so it
        // is looked up instead of created. This keeps a second instance from being made.
        if (savedInstanceState != null) {
            this.statsFragment = (StatsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
        } else {
            this.statsFragment = new StatsFragment();
        }
        if (this.statsFragment != null && !this.statsFragment.isInLayout()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentView, this.statsFragment, FRAGMENT_NAME)
                    .commit();
        }
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = StatsActivity.this.getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // Loading starts before the fragment may be visible. setupCharts handles that timing.
        loadChartsTask();
        final MaterialCardView bannerView = findViewById(R.id.bannerView);
        final TextView bannerText = findViewById(R.id.bannerTextView);
        bannerText.setText(R.string.stats_banner_text);
        if(this.sharedPreferenceManager.showStatsBanner())
            bannerView.setVisibility(View.VISIBLE);
        MaterialButton button = findViewById(R.id.bannerButton);
        button.setText(R.string.ok);
        button.setOnClickListener(v->{
            this.sharedPreferenceManager.setShowStatsBanner(false);
            bannerView.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        // Interrupts the loader thread when the activity is destroyed.
        if (this.loadCharts != null)
            this.loadCharts.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button just closes the activity. The item is still passed on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onColorChanged(int primaryColor, int secondaryColor) {
        // Repeated reports of the same color are skipped, so the animation does not restart. The
        // first change animates from color value 0, the starting value of lastColor.
        if (this.sharedPreferenceManager.isChartColorCloningEnabled() && this.primaryColor != primaryColor) {
            this.lastColor = this.primaryColor;
            this.primaryColor = primaryColor;
            setToolbarColor(primaryColor);
        }
    }

    private void setToolbarColor(int primaryColor) {
        // In night mode nothing is animated, but primaryColor and lastColor have still been
        // updated by onColorChanged.
        if (!this.sharedPreferenceManager.isNightModeEnabled()) {
            // Two animators with the same range and duration run together, one for the toolbar and
            // one for the status bar. setStatusBarColor is applied only on Lollipop and later.
            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), this.lastColor, primaryColor);
            colorAnim.setDuration(500);
            colorAnim.addUpdateListener(animation -> toolbar.setBackgroundColor((int) animation.getAnimatedValue()));
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), this.lastColor, primaryColor);
            animator.setDuration(500);
            animator.addUpdateListener(animation -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    getWindow().setStatusBarColor((int) animation.getAnimatedValue());
            });
            colorAnim.start();
            animator.start();
        }
    }

    private void setupCharts(ChartOptions chartOptions) {
        // If the window is attached but the fragment is not visible, the options are dropped.
        if (this.statsFragment != null && this.statsFragment.isVisible()) {
            this.statsFragment.refreshUI(chartOptions);
        } else if (this.statsFragment != null && getWindow().getDecorView().getWindowToken() == null) {
            // The window is not attached yet, so the options are applied once it is.
            getWindow().getDecorView().post(() -> {
                if (this.statsFragment != null && this.statsFragment.isVisible())
                    this.statsFragment.refreshUI(chartOptions);
            });
        }
    }

    private void loadChartsTask() {
        // ChartOptions is built off the main thread and the result is posted back. setupCharts
        // waits for the window to attach if needed, and drops it if the fragment is not visible then.
        this.loadCharts = new Thread(() -> {
            // getAll runs off the main thread. Its result is held in a final local so the UI
            // lambda can capture it.
            ChartOptions chartOptions = new ChartOptions(this);
            final ChartOptions options = chartOptions.getAll();
            runOnUiThread(() -> setupCharts(options));
        });
        this.loadCharts.start();
    }
}
