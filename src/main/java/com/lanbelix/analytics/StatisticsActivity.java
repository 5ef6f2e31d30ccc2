/*
 * Hosts the statistics screen: it places a StatisticsFragment in the fragmentView container,
 * starts a StatisticsActivityChartTask once creation is done, and passes the task's ChartOptions
 * result to the fragment together with the current animate flag. It also serves as the fragment's
 * observer. It receives color updates that tint the toolbar and status bar, and it receives the
 * signal that the first animated pass has finished, which it keeps across recreation in the
 * saved-state bundle. A dismissible banner is shown when the preferences ask for it.
 */
package com.lanbelix.analytics;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.ChartOptions;

/**
 * Statistics Activity class
 */
public class StatisticsActivity
        extends AppActivity
        implements View.OnClickListener,
                   StatisticsFragmentObserver,
                   StatisticsActivityChartTaskObserver
{
    /**
     * Bundle key that carries the animate flag across recreation, so charts that already played
     * their entry animation do not animate again after, for example, a rotation.
     */
    protected static final String PARAMETER_ANIMATE = "StatisticsActivity.animate";
    /**
     * Length in milliseconds of both the toolbar color transition and the status bar color
     * transition.
     */
    protected static final int ANIMATION_DURATION = 500;

    protected MaterialToolbar materialToolbar;
    protected MaterialCardView bannerView;
    protected StatisticsFragment statisticsFragment;
    protected StatisticsActivityChartTask statisticsActivityChartTask;
    /**
     * primaryColor is the color currently applied, and lastColor is the one before it, used as the
     * start value of the next transition. Both start at 0, so the first transition fades in from
     * fully transparent.
     */
    protected int primaryColor = 0, lastColor = 0;
    /**
     * Starts true so the first chart load animates; the adapter sets it false through
     * onAnimateUpdate after the last row binds.
     */
    protected boolean animate = true;

    @Override
    protected void onNightModeEnabled()
    {
        super.onNightModeEnabled();
        this.setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onSaveInstanceState( Bundle savedInstanceState )
    {
        savedInstanceState.putBoolean(PARAMETER_ANIMATE, this.animate);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate and before onPostCreate, so the restored flag is in
        // place before onInitialiseState starts the chart task whose result reads it.
        this.animate = savedInstanceState.getBoolean(PARAMETER_ANIMATE);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_statistics);

        // After recreation the FragmentManager has already re-added the earlier fragment, so it is
        // looked up here instead of creating a second instance.
        if ( savedInstanceState != null )
        {
            this.statisticsFragment =
                    ( StatisticsFragment ) this.getSupportFragmentManager().findFragmentById(R.id.fragmentView);
        }
        else
        {
            this.statisticsFragment = new StatisticsFragment();
        }

        // A fragment declared in the layout XML is already placed; only a programmatically created
        // one needs the replace transaction.
        if ( !this.statisticsFragment.isInLayout() )
        {
            this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentView, this.statisticsFragment)
                .commit();
        }
    }

    @Override
    protected void onInitialiseView( Bundle savedInstanceState )
    {
        super.onInitialiseView(savedInstanceState);

        // The toolbar is kept in a field so onUpdateToolbarColor can recolor it later.
        this.setSupportActionBar(this.materialToolbar = this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textView = this.findViewById(R.id.bannerTextView);
        textView.setText(R.string.stats_banner_text);

        this.bannerView = this.findViewById(R.id.bannerCardView);
        // The banner keeps its layout default visibility unless the preference asks to show it;
        // dismissing it in onClick turns that preference off for good.
        if ( this.getSharedPreferences().showStatsBanner() )
        {
            this.bannerView.setVisibility(View.VISIBLE);
        }

        MaterialButton bannerButton = this.findViewById(R.id.bannerButton);
        bannerButton.setText(R.string.ok);
        // Only the banner button uses this activity as its click listener, so onClick does not
        // need to check which view was clicked.
        bannerButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate(savedInstanceState);
        // Chart loading starts only after onCreate and any state restore have run.
        this.onInitialiseState();
    }

    @Override
    protected void onDestroy()
    {
        // Interrupts a chart load that may still be running when the activity goes away; the task
        // is null if onPostCreate never ran.
        if ( this.statisticsActivityChartTask != null )
        {
            this.statisticsActivityChartTask.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem )
    {
        if ( menuItem.getItemId() == android.R.id.home )
        {
            // The home arrow is handled by onBackItemSelected, and the item is still passed on to
            // super afterward.
            this.onBackItemSelected();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick( View view )
    {
        this.getSharedPreferences().setShowStatsBanner(false);
        this.bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onUpdateColor( int primaryColor, int secondaryColor )
    {
        // Repeated reports of the same color are ignored, so no transition restarts. Example: a
        // first call with red sets lastColor to 0 and primaryColor to red; a second red call does
        // nothing; a later blue call sets lastColor to red and animates from red to blue.
        if ( this.primaryColor != primaryColor )
        {
            this.lastColor = this.primaryColor;
            this.primaryColor = primaryColor;

            this.onUpdateToolbarColor(primaryColor);
        }
    }

    @Override
    public void onAnimateUpdate( boolean animate )
    {
        this.animate = animate;
    }

    @Override
    public void onChartTaskStarted()
    {
    }

    @Override
    public void onChartTaskCompleted( ChartOptions chartOptions )
    {
        // If the fragment is not visible, the result is dropped, and nothing in this class runs
        // the task again.
        if ( !this.statisticsFragment.isVisible() )
        {
            return;
        }

        this.statisticsFragment.onComponentsUpdate(chartOptions, this.animate);
    }

    protected void onInitialiseState()
    {
        this.statisticsActivityChartTask = new StatisticsActivityChartTask(this);
        this.statisticsActivityChartTask.start();
    }

    protected void onUpdateToolbarColor( int color )
    {
        // onUpdateColor has already updated both color fields even when one of these checks
        // returns early, so a later transition starts from the last reported color, not from what
        // is on screen.
        if ( !this.getSharedPreferences().isChartColorCloningEnabled() )
        {
            return;
        }

        if ( this.getSharedPreferences().isNightModeEnabled() )
        {
            return;
        }

        // Two separate animators cover the same color range: one drives the toolbar background and
        // the other the window status bar, and both run for ANIMATION_DURATION ms side by side.
        ValueAnimator colorValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), this.lastColor, color);
        ValueAnimator colorValueAnimatorFancy = ValueAnimator.ofObject(new ArgbEvaluator(), this.lastColor, color);
        colorValueAnimator.setDuration(StatisticsActivity.ANIMATION_DURATION);
        colorValueAnimator.addUpdateListener(
                valueAnimator -> this.materialToolbar.setBackgroundColor((int) valueAnimator.getAnimatedValue()));
        colorValueAnimator.start();
        colorValueAnimatorFancy.setDuration(StatisticsActivity.ANIMATION_DURATION);
        colorValueAnimatorFancy.addUpdateListener(
                valueAnimator -> this.getWindow().setStatusBarColor((int) valueAnimator.getAnimatedValue()));
        colorValueAnimatorFancy.start();
    }
}
