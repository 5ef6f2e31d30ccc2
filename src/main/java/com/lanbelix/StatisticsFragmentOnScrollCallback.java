package com.lanbelix;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView.OnScrollListener} for RecyclerView in StatisticsFragment.
 */

public final class StatisticsFragmentOnScrollCallback extends RecyclerView.OnScrollListener {

    /**
     * {@link StatisticsFragment} that the callback will be applied to.
     */
    private final StatisticsFragment statisticsFragment;

    /**
     * Constructor
     *
     * @param statisticsFragment an {@link StatisticsFragment} that the callback will be applied
     *                           to.
     */
    public StatisticsFragmentOnScrollCallback(StatisticsFragment statisticsFragment) {
        this.statisticsFragment = statisticsFragment;
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Notifies the fragment with the color of the first child's view holder.
     */
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int position = 0;
        // Index 0 is the first child currently attached, not adapter position 0. The cast assumes
        // every row holder extends StatisticsFragmentViewHolder.
        View view = recyclerView.getChildAt(position);
        StatisticsFragmentViewHolder viewHolder =
                (StatisticsFragmentViewHolder) recyclerView.getChildViewHolder(view);

        // The holder id equals its view type, so the color follows the category of the first
        // attached row.
        int id = viewHolder.getId();
        int color =
                StatisticsFragmentViewColorFactory.create(id, statisticsFragment.getAppActivity());

        statisticsFragment.onScroll(color);
    }
}
