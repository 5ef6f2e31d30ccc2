/*
 * Feeds the statistics chart list from the fragment's context: the row count is the number of
 * descriptors in the chart task result, or zero before any result, and each position's view type
 * comes from the context's view-type order. Every row inflates the same row_chart layout, and
 * StatisticsFragmentViewHolderFactory picks the holder by view type. Binding passes the whole
 * context, not the position, so each holder selects its own data.
 */
package com.lanbelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.AppFragmentRecyclerViewAdapter;

/**
 * {@link RecyclerView} {@link RecyclerView.Adapter} for {@link StatisticsFragment}.
 */
public final class StatisticsFragmentAdapter extends AppFragmentRecyclerViewAdapter {

    public StatisticsFragmentAdapter(final StatisticsFragment statisticsFragment) {
        super(statisticsFragment);
    }

    @Override
    public StatisticsFragment getAppFragment() {
        return (StatisticsFragment) super.getAppFragment();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View rootView = layoutInflater.inflate(R.layout.row_chart, parent, false);
        return StatisticsFragmentViewHolderFactory.create(viewType, rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {
        // The index is not used; the holder finds its descriptor in the context by its own id.
        final StatisticsFragmentContext context = getAppFragment().getAppFragmentContext();
        ((StatisticsFragmentViewHolder) holder).onBind(context);
    }

    @Override
    public int getItemViewType(final int position) {
        // Position indexes the seven-entry viewTypes array, so a position past its end would
        // throw.
        return getAppFragment().getAppFragmentContext().getViewTypes()[position];
    }

    @Override
    public int getItemCount() {
        final StatisticsFragmentContext context = getAppFragment().getAppFragmentContext();
        if (!context.hasStatisticsFragmentChartTaskResult()) {
            return 0;
        }
        return context.getStatisticsFragmentChartTaskResult().getDescriptors().size();
    }
}
