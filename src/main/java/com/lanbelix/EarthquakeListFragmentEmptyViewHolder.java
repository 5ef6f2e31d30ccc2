/*
 * Row holder for the earthquake list's empty state; onBind ignores its arguments, so the row keeps
 * its inflated layout.
 */
package com.lanbelix;

import android.view.View;

public final class EarthquakeListFragmentEmptyViewHolder extends EarthquakeListFragmentViewHolder {

    public EarthquakeListFragmentEmptyViewHolder(View itemView, EarthquakeListFragmentAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void onBind(Object... args) {

    }
}
