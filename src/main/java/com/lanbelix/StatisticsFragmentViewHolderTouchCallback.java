package com.lanbelix;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link ItemTouchHelper.SimpleCallback} that enables moving items in the navigation.
 */

public final class StatisticsFragmentViewHolderTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * The fragment that the callback is owned by.
     */
    private final StatisticsFragment statisticsFragment;

    public StatisticsFragmentViewHolderTouchCallback(StatisticsFragment statisticsFragment,
                                                     int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.statisticsFragment = statisticsFragment;
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Moves the view type from the source position to the target position and notifies the
     * {@link StatisticsFragment} by calling
     * {@link StatisticsFragment#onNotifyItemMoved(int, int)}.
     *
     * @param recyclerView {@link RecyclerView}.
     * @param viewHolder   {@link RecyclerView.ViewHolder} being dragged.
     * @param target       {@link RecyclerView.ViewHolder} over which the item is dragged.
     * @return always true.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {

        // move items up or down
        StatisticsFragmentContext statisticsFragmentContext =
                statisticsFragment.getAppFragmentContext();

        // Both adapter positions index the viewTypes array directly, so they must be within its
        // bounds.
        int source = viewHolder.getAdapterPosition();
        int node = target.getAdapterPosition();
        int[] viewType = statisticsFragmentContext.getViewTypes();

        // Adjacent swaps move the dragged type to node and shift the types between by one place.
        // For example, source 1 and node 3 turn [a, b, c, d] into [a, c, d, b].
        if (source < node) {
            for (int i = source; i < node; i++) {
                int temp = viewType[i];
                viewType[i] = viewType[i + 1];
                viewType[i + 1] = temp;
            }
        } else {
            for (int i = source; i > node; i--) {
                int temp = viewType[i];
                viewType[i] = viewType[i - 1];
                viewType[i - 1] = temp;
            }
        }

        statisticsFragment.onNotifyItemMoved(source, node);

        // Returning true tells ItemTouchHelper the move was accepted.
        return true;
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Does nothing.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * This override persists the reordered ViewTypes by calling
     * {@link StatisticsFragment#onPersistViewTypes()}.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // ItemTouchHelper calls clearView once when the drag ends, so the order is persisted once
        // per drag, not on every onMove step.
        statisticsFragment.onPersistViewTypes();
    }
}
