/*
 * Binds one row per source in the fragment context's array, giving each view holder the source and
 * its active flag from the context's map. The row layout and interaction live in
 * SourcesFragmentViewHolder.
 */
package com.lanbelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.AppFragmentRecyclerViewAdapter;

import java.util.HashMap;

public final class SourcesFragmentAdapter extends AppFragmentRecyclerViewAdapter
{
    /**
     * The only row type; getItemViewType returns it for every position.
     */
    private static final int NORMAL_ROW = 0;

    public SourcesFragmentAdapter(@NonNull SourcesFragment sourcesFragment)
    {
        super(sourcesFragment);
    }

    @NonNull
    @Override
    public SourcesFragment getAppFragment()
    {
        return (SourcesFragment) super.getAppFragment();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Each holder gets the inflated row_source view together with the fragment.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_source, parent, false);

        SourcesFragment sourcesFragment = getAppFragment();

        return new SourcesFragmentViewHolder(view, sourcesFragment);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Reads the array on each bind, so after a drag swap a rebound row shows the reordered
        // source.
        SourcesFragmentContext sourcesFragmentContext = getAppFragment().getAppFragmentContext();
        String[] sources = sourcesFragmentContext.getSources();
        HashMap<String, Boolean> activeSourceMap = sourcesFragmentContext.getActiveSourceMap();
        // Uses the position passed for this bind, which matches the array order being bound.
        String source = sources[position];

        if (holder instanceof SourcesFragmentViewHolder)
        {
            // Unboxing needs a map entry for the source; onViewCreated fills one for every source.
            boolean active = activeSourceMap.get(source);
            ((SourcesFragmentViewHolder) holder).onBind(source, active);
        }
    }

    @Override
    public int getItemCount()
    {
        SourcesFragmentContext sourcesFragmentContext = getAppFragment().getAppFragmentContext();
        String[] sources = sourcesFragmentContext.getSources();

        // The count follows the array length, which drags do not change because they only swap
        // entries.
        return sources.length;
    }

    @Override
    public int getItemViewType(int position)
    {
        return NORMAL_ROW;
    }
}
