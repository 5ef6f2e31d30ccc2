/*
 * Shows the statistics screen: it hosts a StatisticFragment in the fragmentView container, builds
 * a ChartDescriptorTask on a background thread and hands the result to that fragment on the UI
 * thread. The fragment reports chart colors back through onColorChanged, and when chart color
 * cloning is enabled the toolbar and status bar fade from the previous color to the new one. A
 * one-time banner stays visible until its button stores the dismissal in shared preferences.
 */
package com.talvetor.xhafe.earthquakepro.impl.statistic;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.tasks.ChartDescriptorTask;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public class StatisticActivity extends AppCompatActivity implements StatisticFragment.OnColorChange {

    private StatisticFragment mStatisticFragment;
    private MaterialToolbar mToolbar;
    private Thread mLoadCharts;
    private int primaryColor = 0, lastColor = 0;
    private SharedPreferenceManager mSharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        // The theme has to be set before setContentView, otherwise the layout is inflated with the
        // default theme.
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeBaseDark);
        }
        setContentView(R.layout.activity_statistics);

        // After recreation the fragment manager has already restored the fragment under the
        // "fragment" tag, so it is looked up rather than created a second time; if the lookup
        // returns null, no transaction runs.
        if (savedInstanceState != null)
            mStatisticFragment = (StatisticFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        else
            mStatisticFragment = new StatisticFragment();

        if (mStatisticFragment != null && !mStatisticFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView, mStatisticFragment, "fragment").commit();
        }

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Loading starts right after the asynchronous commit; the result only reaches the fragment
        // if it is visible when the thread finishes, see setupCharts.
        loadChartsTask();


        MaterialCardView bannerView = findViewById(R.id.bannerView);
        TextView bannerTextView = findViewById(R.id.bannerTextView);
        bannerTextView.setText(R.string.stats_banner_text);
        if (mSharedPreferenceManager.showStatsBanner())
            bannerView.setVisibility(View.VISIBLE);

        MaterialButton bannerButton = findViewById(R.id.bannerButton);
        bannerButton.setText(R.string.ok);
        bannerButton.setOnClickListener(v -> {
            mSharedPreferenceManager.setShowStatsBanner(false);
            bannerView.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        // Requests interruption of the loader thread when the activity is destroyed; the thread
        // can still run to the end if its work never checks the interrupt flag.
        if (mLoadCharts != null)
            mLoadCharts.interrupt();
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
    public void onColorChanged(int newColor, int colorSecondary) {
        // primaryColor starts at 0, so the first report always animates from 0 to the new color; a
        // repeated report of the same color is ignored, and colorSecondary is not used.
        if (mSharedPreferenceManager.isChartColorCloningEnabled() && primaryColor != newColor) {
            lastColor = primaryColor;
            primaryColor = newColor;
            setToolbarColor(newColor);
        }
    }

    private void setToolbarColor(int newColor) {
        if (!mSharedPreferenceManager.isNightModeEnabled()) {
            // Two 500 ms animators run from lastColor to newColor, one for the toolbar background
            // and one for the status bar; in night mode neither color changes.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), lastColor, newColor);
            colorAnimation.setDuration(500);
            colorAnimation.addUpdateListener(animator -> mToolbar.setBackgroundColor((int) animator.getAnimatedValue()));
            ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), lastColor, newColor);
            colorAnimation2.setDuration(500); // milliseconds
            colorAnimation2.addUpdateListener(animator -> {
                // Window.setStatusBarColor exists only from API 21, so older devices animate just
                // the toolbar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    getWindow().setStatusBarColor((int) animator.getAnimatedValue());
            });
            colorAnimation.start();
            colorAnimation2.start();
        }
    }

    private void setupCharts(ChartDescriptorTask chartDescriptorTask) {
        // Runs on the UI thread; if the fragment is gone or not yet visible, the loaded data is
        // dropped and not retried.
        if (mStatisticFragment != null && mStatisticFragment.isVisible()) {
            mStatisticFragment.refreshUI(chartDescriptorTask);
        }
    }

    private void loadChartsTask() {
        mLoadCharts = new Thread(() -> {
            // getAll() runs off the main thread, and the finished task is posted back with
            // runOnUiThread because refreshUI touches views.
            ChartDescriptorTask mChartsDescriptorTask = new ChartDescriptorTask(this).getAll();
            StatisticActivity.this.runOnUiThread(() -> setupCharts(mChartsDescriptorTask));
        });
        mLoadCharts.start();
    }
}
