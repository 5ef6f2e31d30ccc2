/*
 * Base for earthquake-list view holders. It holds the list adapter for subclasses and supplies an
 * empty onBind, so a subclass that binds nothing need not override it.
 */
package com.lanbelix;

import android.view.View;

import com.lanbelix.common.core.RecycleViewViewHolder;

public abstract class EarthquakeListFragmentBasicViewHolder extends RecycleViewViewHolder {

    private final EarthquakeListFragmentAdapter adapter;

    public EarthquakeListFragmentBasicViewHolder(View itemView, EarthquakeListFragmentAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @Override
    public void onBind(Object ...parameters) {
    }

    public EarthquakeListFragmentAdapter getAdapter() {
        return adapter;
    }
}
