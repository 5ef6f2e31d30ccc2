/*
 * Drag handler for the sources list. It moves a dragged source within the array it was given by
 * swapping neighbours, tells the adapter about the move, and asks the fragment to save the order
 * once the row is released. The fragment, adapter and array are set through the setters before the
 * callback is attached.
 */
package com.lanbelix;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class SourcesFragmentCallback extends ItemTouchHelper.SimpleCallback
{
    private SourcesFragment sourcesFragment;
    private SourcesFragmentAdapter adapter;
    private String[] sources = new String[0];

    public SourcesFragmentCallback(final int dragDirs, final int swipeDirs)
    {
        super(dragDirs, swipeDirs);
    }

    /**
     * Shifts the item one slot at a time, so the entries between the two positions each move over
     * by one. For [A, B, C, D], moving 1 to 3 swaps 1 with 2 and then 2 with 3, giving [A, C, D,
     * B]; moving 3 to 1 gives [A, D, B, C].
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target)
    {
        final int fromPosition = viewHolder.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();

        if (fromPosition < toPosition)
        {
            for (int i = fromPosition; i < toPosition; i++)
            {
                String temp = sources[i];
                sources[i] = sources[i + 1];
                sources[i + 1] = temp;
            }
        }
        else
        {
            for (int i = fromPosition; i > toPosition; i--)
            {
                String temp = sources[i];
                sources[i] = sources[i - 1];
                sources[i - 1] = temp;
            }
        }

        // Keeps the adapter in step with the array and animates the row; returning true confirms
        // the move.
        adapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
    {
    }

    /**
     * Runs when the user releases the row, so the order is written once per drag rather than on
     * each step.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);

        sourcesFragment.onPersistSourcePriorities();
    }

    public void setSourcesFragment(SourcesFragment sourcesFragment)
    {
        this.sourcesFragment = sourcesFragment;
    }

    public void setAdapter(SourcesFragmentAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void setSources(String[] sources)
    {
        this.sources = sources;
    }
}
