/*
 * An adapter that shows one row for each entry of the activity's sources array. On every bind it
 * reads both the order and the enabled flags from SourcesActivity instead of keeping its own copy.
 * Its constructor fills the activity's active map, so the activity must have loaded sources first.
 */
package com.lanbelix.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.R;

import java.util.HashMap;

public class SourcesActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    protected final SourcesActivity sourcesActivity;

    // Constructors.

    public SourcesActivityAdapter(SourcesActivity sourcesActivity) {
        this.sourcesActivity = sourcesActivity;
        // Fills activeSourceMap before any row can bind and look up its flag.
        sourcesActivity.onCreateActiveSourceMap();
    }

    // androidx.recyclerview.widget.RecyclerView.Adapter.

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_source, parent, false);
        return new SourcesActivityItemViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Indexes the live sources array, which SourcesActivityCallback reorders in place before
        // calling notifyItemMoved.
        int pos = holder.getAdapterPosition();
        String[] sources = sourcesActivity.getSources();
        String source = sources[pos];
        HashMap<String, Boolean> activeSourceMap = sourcesActivity.getActiveSourceMap();
        Boolean isActive = activeSourceMap.get(source);
        if (holder instanceof SourcesActivityItemViewHolder) {
            ((SourcesActivityItemViewHolder) holder).onRefresh(source, isActive);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type, so every holder is a SourcesActivityItemViewHolder.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Reads the array length at call time; reordering never changes it.
        return sourcesActivity.getSources().length;
    }

    // Other methods.

    public SourcesActivity getSourcesActivity() {
        return sourcesActivity;
    }
}
