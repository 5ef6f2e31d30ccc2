/*
 * Row holder for the list's empty entry; it binds no data and keeps the base class's no-op
 * refresh.
 */
package com.lanbelix;

import android.view.View;

public class EarthquakeListFragmentEmptyItemViewHolder extends EarthquakeListFragmentBaseItemViewHolder
{
    public EarthquakeListFragmentEmptyItemViewHolder(View view, EarthquakeListFragmentAdapter earthquakeListFragmentAdapter)
    {
        super(view, earthquakeListFragmentAdapter);
    }
}
