/*
 * Feeds the statistics RecyclerView. Every row inflates the same row_chart layout with a single
 * holder type, tagged with its component type, and when a row is bound the holder pulls the
 * ChartOptions, the animate flag and the precomputed date labels for the last seven days from this
 * adapter. Rows appear only after onComponentsUpdate supplies the type order and the data. Once
 * the last row is bound, animation is switched off and reported back to the activity, so later
 * binds and recreations draw without it.
 */
package com.lanbelix.analytics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.R;
import com.lanbelix.common.core.AppFragmentRecycleViewAdapter;
import com.lanbelix.common.core.ChartOptions;
import com.lanbelix.common.core.DateManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Statistics Fragment Adapter class
 */
public class StatisticsFragmentAdapter
        extends AppFragmentRecycleViewAdapter
{
    /**
     * Labels for the seven days ending today, oldest first: index 6 is today and index 0 is six
     * days ago, each in the two formats filled by onInitialise.
     */
    protected final String[] timestamps_d_mmm_yyyy = new String[7];
    protected final String[] timestamps_eee = new String[7];
    protected ChartOptions chartOptions;
    protected boolean animate = true;
    /**
     * Empty until onComponentsUpdate runs, so the list shows no rows before chart data arrives.
     */
    protected int[] componentTypes = new int[0];

    public StatisticsFragmentAdapter( StatisticsFragment statisticsFragment )
    {
        super(statisticsFragment);
        this.onInitialise();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType )
    {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.row_chart, viewGroup, false);
        // The view type is the component type; the tag carries it to the holder, since all types
        // share one layout and one holder class.
        view.setTag(viewType);

        return new StatisticsFragmentChartOptionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position )
    {
        if ( viewHolder instanceof StatisticsFragmentChartOptionsViewHolder )
        {
            StatisticsFragmentChartOptionsViewHolder chartOptionsViewHolder =
                    ( StatisticsFragmentChartOptionsViewHolder ) viewHolder;
            chartOptionsViewHolder.onRefresh(this);
        }

        // Binding the last position marks the end of the first full pass; after that, rows bind
        // without animation.
        if ( position == this.componentTypes.length - 1 )
        {
            this.onAnimateUpdate();
        }
    }

    public void onComponentsUpdate( int[] componentTypes, ChartOptions chartOptions, boolean animate )
    {
        this.componentTypes = componentTypes;
        this.chartOptions = chartOptions;
        this.animate = animate;
        // The whole list is refreshed, since both the order and the data behind every row may have
        // changed.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType( int position )
    {
        return this.componentTypes[position];
    }

    @Override
    public int getItemCount()
    {
        return this.componentTypes.length;
    }

    public boolean isAnimated()
    {
        return this.animate;
    }

    public String[] getTimestamps_d_mmm_yyyy()
    {
        return this.timestamps_d_mmm_yyyy;
    }

    public String[] getTimestamps_eee()
    {
        return this.timestamps_eee;
    }

    public ChartOptions getChartOptions()
    {
        return this.chartOptions;
    }

    protected void onInitialise()
    {
        // Starts from now and steps back one day per slot, filling from the end. For example, if
        // today were a Wednesday, timestamps_eee[6] would hold today's label and timestamps_eee[0]
        // the label of the Thursday before.
        Calendar calendar = Calendar.getInstance();

        // populate timestamp arrays
        for ( int i = this.timestamps_d_mmm_yyyy.length - 1; i >= 0; --i )
        {
            Date dateTimestamp = calendar.getTime();

            this.timestamps_d_mmm_yyyy[i] = DateManager.getStringFromDate("d MMM yyyy", dateTimestamp);
            this.timestamps_eee[i] = DateManager.getStringFromDate("EEE", dateTimestamp);

            calendar.add(Calendar.DATE, -1);
        }
    }

    protected void onAnimateUpdate()
    {
        // Animation is turned off here first, then the new value is passed to the observer so the
        // activity keeps it across recreation.
        this.animate = false;
        StatisticsFragment statisticsFragment = ( StatisticsFragment ) this.getAppFragment();
        StatisticsFragmentObserver statisticsFragmentObserver = statisticsFragment.getStatisticsFragmentObserver();
        statisticsFragmentObserver.onAnimateUpdate(this.animate);
    }
}
