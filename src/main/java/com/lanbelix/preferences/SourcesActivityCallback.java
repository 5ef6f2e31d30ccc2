/*
 * Handles dragging in the sources list. onMove carries the dragged name through the shared sources
 * array by adjacent swaps and tells the adapter about the move. clearView saves the resulting
 * order once the interaction with the row ends, and a swipe does nothing.
 */
package com.lanbelix.preferences;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.SharedPreferences;

public class SourcesActivityCallback extends ItemTouchHelper.SimpleCallback {
    protected final SourcesActivity sourcesActivity;

    public SourcesActivityCallback(SourcesActivity sourcesActivity, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.sourcesActivity = sourcesActivity;
    }

    // androidx.recyclerview.widget.ItemTouchHelper.Callback.

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        final int fromPos = viewHolder.getAdapterPosition();
        final int toPos = target.getAdapterPosition();
        String[] sources = sourcesActivity.getSources();

        // Adjacent swaps move the item and shift every item between by one place, which matches
        // notifyItemMoved. Example: [A,B,C,D] moving from 0 to 2 becomes [B,A,C,D], then
        // [B,C,A,D].
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                String temp = sources[i];
                sources[i] = sources[i + 1];
                sources[i + 1] = temp;
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                String temp = sources[i];
                sources[i] = sources[i - 1];
                sources[i - 1] = temp;
            }
        }
        sourcesActivity.getSourcesActivityAdapter().notifyItemMoved(fromPos, toPos);
        // Returning true tells ItemTouchHelper the move was applied, so it keeps calling onMove as
        // the drag continues.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // Do nothing.
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        String[] sources = sourcesActivity.getSources();

        SharedPreferences preferences = sourcesActivity.getSharedPreferences();
        // Persists the whole order once, when the row is released, rather than on every step of
        // the drag.
        preferences.saveSourcesPriorities(sources);
    }

}
