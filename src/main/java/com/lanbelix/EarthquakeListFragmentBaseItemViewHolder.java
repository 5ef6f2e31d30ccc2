/*
 * Base holder for every list row: it keeps the adapter that created it, so subclasses can reach
 * the fragment, context, items and search state through getAdapter.
 */
package com.lanbelix;

import android.view.View;

import com.lanbelix.common.core.RecycleViewViewHolder;

public class EarthquakeListFragmentBaseItemViewHolder extends RecycleViewViewHolder
{
    protected final EarthquakeListFragmentAdapter earthquakeListFragmentAdapter;

    public EarthquakeListFragmentBaseItemViewHolder(View view, EarthquakeListFragmentAdapter earthquakeListFragmentAdapter)
    {
        super(view);

        this.earthquakeListFragmentAdapter = earthquakeListFragmentAdapter;
    }

    public EarthquakeListFragmentAdapter getAdapter()
    {
        return earthquakeListFragmentAdapter;
    }

    /**
     * The default refresh does nothing, which suits rows that show no data.
     */
    @Override
    public void onRefresh(Object... ignored)
    {
        // do nothing.
    }
}
