/*
 * A base holder that keeps the adapter, so subclasses can reach the fragment and its context. It
 * is used as is for placeholder and empty-state rows, whose empty onBind leaves the inflated
 * layout unchanged.
 */
package com.lanbelix;

import android.view.View;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.RecyclerViewViewHolder;

/**
 * A ViewHolder for {@link EarthquakeListFragment} fragment holding UI view instances.
 */
public class EarthquakeListFragmentViewHolder extends RecyclerViewViewHolder {

    private final EarthquakeListFragmentAdapter adapter;

    public EarthquakeListFragmentViewHolder(
            @NonNull View itemView,
            @NonNull EarthquakeListFragmentAdapter adapter) {

        super(itemView);
        this.adapter = adapter;
    }

    public EarthquakeListFragmentAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onBind(Object... data) {
    }
}
