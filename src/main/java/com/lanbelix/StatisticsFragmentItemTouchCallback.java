/*
 * Drag-to-reorder support for the statistics list. While an item is dragged, onMove shifts the
 * array of view types to match and tells the fragment which item moved. When the drag ends,
 * clearView persists the new order. Swiping does nothing.
 */
package com.lanbelix;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class StatisticsFragmentItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    private final StatisticsFragment statisticsFragment;

    public StatisticsFragmentItemTouchCallback(StatisticsFragment statisticsFragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.statisticsFragment = statisticsFragment;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        StatisticsFragmentContext context = statisticsFragment.getAppFragmentContext();
        // Get adapter position.
        int sourcePosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        // Get view type.
        int[] viewTypes = context.getViewTypes();
        // Re-order.
        if (sourcePosition < targetPosition) {
            for (int i = sourcePosition; i < targetPosition; ++i) {
                int viewType = viewTypes[i];
                viewTypes[i] = viewTypes[i + 1];
                viewTypes[i + 1] = viewType;
            }
        } else {
            for (int i = sourcePosition; i > targetPosition; --i) {
                int viewType = viewTypes[i];
                viewTypes[i] = viewTypes[i - 1];
                viewTypes[i - 1] = viewType;
            }
        }
        // Notify adapter.
        statisticsFragment.onNotifyItemMoved(sourcePosition, targetPosition);
        // Return true when view has been moved.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Clear view.
        super.clearView(recyclerView, viewHolder);
        // Persist view types.
        statisticsFragment.onPersistViewTypes();
    }
}
