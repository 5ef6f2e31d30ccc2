/*
 * Lets the user drag statistics cards to reorder them. Each move reorders the fragment's component
 * type array to match and notifies the adapter. When the drag ends, the whole order is saved to
 * preferences as a comma-separated string. Swipes do nothing.
 */
package com.lanbelix.analytics;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class StatisticsFragmentItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    protected final StatisticsFragment statisticsFragment;

    public StatisticsFragmentItemTouchCallback(StatisticsFragment statisticsFragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.statisticsFragment = statisticsFragment;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target) {

        int sourcePosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        int[] rawViewTypes = statisticsFragment.getComponentTypes();

        // Adjacent swaps carry the dragged type to the target; moving 0 to 2 in [a,b,c,d] gives
        // [b,a,c,d], then [b,c,a,d].
        if (sourcePosition < targetPosition) {
            for (int i = sourcePosition; i < targetPosition; i++) {
                int sourceViewType = rawViewTypes[i];
                rawViewTypes[i] = rawViewTypes[i + 1];
                rawViewTypes[i + 1] = sourceViewType;
            }
        } else {
            for (int i = sourcePosition; i > targetPosition; i--) {
                int sourceViewType = rawViewTypes[i];
                rawViewTypes[i] = rawViewTypes[i - 1];
                rawViewTypes[i - 1] = sourceViewType;
            }
        }

        statisticsFragment.getStatisticsAdapter().notifyItemMoved(sourcePosition, targetPosition);
        return true;
    }

    @Override
    public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int[] types = statisticsFragment.getComponentTypes();
        StringBuilder sb = new StringBuilder();
        for (int type : types) {
            sb.append(type);
            sb.append(",");
        }
        // Each type is followed by a comma, including the last, so types 0, 1, 2 are saved as
        // "0,1,2,".
        statisticsFragment.getSharedPreferences().saveComponentsOrder(sb.toString());
    }
}
