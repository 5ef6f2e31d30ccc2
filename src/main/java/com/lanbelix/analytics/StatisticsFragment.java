/*
 * Shows the statistics charts as a vertical RecyclerView list with one row per entry in
 * componentTypes, in an order read from preferences. The helpers are built in onAttach and wired
 * to the newly inflated list in onCreateView. Data arrives later from the host activity through
 * onComponentsUpdate, which forwards it to the adapter along with the type order. Rows can be
 * dragged in any direction but not swiped, and a floating button scrolls the list back to the top.
 */
package com.lanbelix.analytics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.R;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.ChartOptions;

/**
 * Statistics Fragment class
 */
public class StatisticsFragment
        extends AppFragment
{
    protected FloatingActionButton floatingActionButton;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager linearLayoutManager;
    protected ItemTouchHelper itemTouchHelper;
    protected StatisticsFragmentAdapter statisticsFragmentAdapter;
    protected StatisticsFragmentOnScrollCallback statisticsFragmentOnScrollCallback;
    /**
     * Component type for each list position; the adapter holds this same array and uses each value
     * as that row's view type.
     */
    protected int[] componentTypes;

    @Override
    public void onAttach( Context context )
    {
        super.onAttach(context);

        // The order is read before the adapter and helpers are created, so it is ready when data
        // first reaches the adapter.
        this.onInitialiseViewTypes();
        StatisticsFragmentItemTouchCallback statisticsFragmentItemTouchCallback =
                new StatisticsFragmentItemTouchCallback(this, 0, 0);
        // The callback is built with no directions; these defaults then allow dragging all four
        // ways and set swiping to 0, so rows can be reordered but not dismissed.
        statisticsFragmentItemTouchCallback.setDefaultDragDirs(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        statisticsFragmentItemTouchCallback.setDefaultSwipeDirs(0);

        this.statisticsFragmentOnScrollCallback = new StatisticsFragmentOnScrollCallback(this);
        this.statisticsFragmentAdapter = new StatisticsFragmentAdapter(this);
        this.linearLayoutManager = new LinearLayoutManager(context);
        this.itemTouchHelper = new ItemTouchHelper(statisticsFragmentItemTouchCallback);
    }

    @Override
    public View onCreateView( LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState )
    {
        View fragmentView = layoutInflater.inflate(R.layout.fragment_statistics, viewGroup, false);

        this.floatingActionButton = fragmentView.findViewById(R.id.goToTopFab);

        // The listener reads recyclerView at click time, and that field is assigned just below,
        // before any click can occur.
        this.floatingActionButton.setOnClickListener(view -> this.recyclerView.smoothScrollToPosition(0));

        this.recyclerView = fragmentView.findViewById(R.id.chartRecycleView);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.statisticsFragmentAdapter);
        this.recyclerView.addOnScrollListener(this.statisticsFragmentOnScrollCallback);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);

        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        // The callback object outlives the view, so it is detached here before the RecyclerView is
        // discarded; onCreateView adds it to the next one.
        this.recyclerView.removeOnScrollListener(this.statisticsFragmentOnScrollCallback);
        super.onDestroyView();
    }

    public void onComponentsUpdate( ChartOptions chartOptions, boolean animate )
    {
        // The adapter is null until onAttach runs, so a result that arrives before attachment is
        // ignored.
        if ( this.statisticsFragmentAdapter == null )
        {
            return;
        }

        this.statisticsFragmentAdapter.onComponentsUpdate(this.componentTypes, chartOptions, animate);
    }

    public FloatingActionButton getFloatingActionButton()
    {
        return this.floatingActionButton;
    }

    public LinearLayoutManager getLinearLayoutManager()
    {
        return this.linearLayoutManager;
    }

    public StatisticsFragmentObserver getStatisticsFragmentObserver()
    {
        // The host activity must implement StatisticsFragmentObserver, as StatisticsActivity does;
        // otherwise this cast throws ClassCastException.
        return ( StatisticsFragmentObserver ) this.getAppActivity();
    }

    public int[] getComponentTypes()
    {
        return this.componentTypes;
    }

    public StatisticsFragmentAdapter getStatisticsAdapter()
    {
        return this.statisticsFragmentAdapter;
    }

    protected void onInitialiseViewTypes()
    {
        // Default order is the seven component types in index order, kept when no order is
        // stored. Stored entries overwrite from the front, so "3,1" gives {3, 1, 2, 3, 4, 5, 6}.
        this.componentTypes = new int[]{ 0, 1, 2, 3, 4, 5, 6 };

        String componentsOrder = this.getSharedPreferences().getComponentsOrder();
        if ( componentsOrder == null )
        {
            return;
        }

        // Each comma-separated entry must parse as an int, and there can be at most seven entries,
        // one for each slot of the default array.
        String[] gridValues = componentsOrder.split(",");
        for ( int i = 0; i < gridValues.length; i++ )
        {
            this.componentTypes[i] = Integer.parseInt(gridValues[i]);
        }
    }
}
