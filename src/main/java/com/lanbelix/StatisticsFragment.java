/*
 * Shows a vertical list of chart cards that can be reordered by dragging, filled from a
 * StatisticsFragmentTask run on the app task executor. The host activity calls onStartChartTask;
 * when the task completes, its result goes into the fragment context and the adapter is refreshed,
 * so the list has no rows before the first result. Scroll events report a color to the host
 * activity for the toolbar and show or hide the go-to-top button. The chart order is read from App
 * settings on first creation and written back by onPersistViewTypes, and the list scroll position
 * is kept in the context across view recreation.
 */
package com.lanbelix;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppFragment;

/**
 * Stats {@link androidx.fragment.app.Fragment}.
 * <p>
 * Implements following features:
 * <p>
 * 1. Customize color of toolbar using {@link RecyclerView} scroll offset changes.
 * 2. Offer {@link androidx.recyclerview.widget.ItemTouchHelper} to reorder chart views.
 */
public final class StatisticsFragment extends AppFragment implements StatisticsFragmentTaskObserver, StatisticsFragmentOnScrollCallbackObserver {

    private FloatingActionButton goToTopButton;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private StatisticsFragmentAdapter adapter;

    public static StatisticsFragment newInstance(final StatisticsFragmentContext statisticsFragmentContext) {
        // The whole context is carried in the arguments bundle through toBundle.
        final Bundle args = statisticsFragmentContext.toBundle();
        final StatisticsFragment fragment = new StatisticsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public StatisticsFragmentContext getAppFragmentContext() {
        return (StatisticsFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation does the stored order string from App overwrite the context's
        // view-type order.
        if (savedInstanceState == null) {
            final App app = getApp();
            final String string = app.getStatLayout();
            getAppFragmentContext().setViewTypes(string);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Created on attach, before onCreateView hands it to the RecyclerView; it reads all its
        // data through this fragment's context.
        adapter = new StatisticsFragmentAdapter(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        final Context context = rootView.getContext();
        final Parcelable layoutManagerState = getAppFragmentContext().getLayoutManagerState();
        final DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        final StatisticsFragmentOnScrollCallback scrollCallback = new StatisticsFragmentOnScrollCallback(this);
        linearLayoutManager = new LinearLayoutManager(context);
        // Restores the scroll position that onDestroyView stored in the context.
        linearLayoutManager.onRestoreInstanceState(layoutManagerState);
        goToTopButton = rootView.findViewById(R.id.goToTopFab);
        goToTopButton.setOnClickListener(view -> recyclerView.smoothScrollToPosition(0));
        recyclerView = rootView.findViewById(R.id.chartRecycleView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollCallback);
        // The drag directions value 15 set below is ItemTouchHelper UP, DOWN, LEFT and RIGHT
        // (1+2+4+8).
        final StatisticsFragmentViewHolderTouchCallback callback = new StatisticsFragmentViewHolderTouchCallback(this, 0, 0);
        // Drag in all four directions, no swipe
        callback.setDefaultDragDirs(15);
        callback.setDefaultSwipeDirs(0);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Saves the scroll position into the context before the view is torn down, so the next
        // onCreateView can restore it.
        getAppFragmentContext().setLayoutManagerState(linearLayoutManager.onSaveInstanceState());
        getApp().getAppTaskExecutor().shutdown();
        super.onDestroyView();
    }

    @Override
    public void onCreateTask() {
        Log.d("StatisticsFragment", "onCreateTask...");
    }

    @Override
    public void onCompleteTask(final StatisticsFragmentTaskResult statisticsFragmentChartTaskResult) {
        Log.d("StatisticsFragment", "onCompleteTask...");
        // The result is stored first because getItemCount and each holder read it from the
        // context; notifyDataSetChanged then rebinds all rows, since the count may go from 0 to
        // the descriptor count.
        getAppFragmentContext().setStatisticsFragmentChartTaskResult(statisticsFragmentChartTaskResult);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(final int color) {
        Log.d("StatisticsFragment", "onScroll...");
        final StatisticsFragmentObserver appActivity = (StatisticsFragmentObserver) getAppActivity();
        // The color is passed as both the color and the index.
        appActivity.onUpdateColor(color, color);
        // The button hides while the first row is even partly visible and shows once it has
        // scrolled away.
        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
            goToTopButton.hide();
        } else {
            goToTopButton.show();
        }
    }

    public void onNotifyItemMoved(final int from, final int to) {
        Log.d("StatisticsFragment", "onNotifyItemMoved...");
        // Only tells the adapter about the move; it neither changes the context's view-type order
        // nor saves it.
        adapter.notifyItemMoved(from, to);
    }

    public void onPersistViewTypes() {
        Log.d("StatisticsFragment", "onPersistViewTypes...");
        final App app = getApp();
        final StatisticsFragmentContext statisticsFragmentContext = getAppFragmentContext();
        // The comma-separated order written here is what onCreate reads back on a later first
        // creation.
        final String string = statisticsFragmentContext.getViewTypesString();
        app.setStatLayout(string);
    }

    public void onStartChartTask() {
        Log.d("StatisticsFragment", "onStartChartTask...");
        // Each call submits a new task, given this fragment, which implements the task observer's
        // onCreateTask and onCompleteTask.
        getApp().getAppTaskExecutor().startAsync(new StatisticsFragmentTask(this));
    }
}
