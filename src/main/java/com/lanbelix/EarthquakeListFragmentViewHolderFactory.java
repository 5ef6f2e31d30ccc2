/*
 * Maps the view type chosen by EarthquakeListFragmentAdapter.getItemViewType to an inflated row
 * layout and its holder. Earthquake and header rows get holders that bind data, while placeholder,
 * no-earthquake and no-result rows use the plain base holder. Each layout is inflated against the
 * RecyclerView parent without attaching it, because RecyclerView adds the view itself.
 */
package com.lanbelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * A ViewHolder factory for {@link EarthquakeListFragment} fragment RecyclerView.
 */
public final class EarthquakeListFragmentViewHolderFactory {

    /**
     * These values must stay distinct and match what the adapter returns, since RecyclerView
     * reuses a holder only for rows of the same type.
     */
    public static final int TYPE_EARTHQUAKE = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_EARTHQUAKE_PLACEHOLDER = 2;
    public static final int TYPE_NO_EARTHQUAKE = 3;
    public static final int TYPE_NO_EARTHQUAKE_FOUND = 4;

    @NonNull
    private static EarthquakeListFragmentHeaderViewHolder createHeader(
            @NonNull EarthquakeListFragmentAdapter adapter, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_earthquake_header, parent, false);
        return new EarthquakeListFragmentHeaderViewHolder(view, adapter);
    }

    @NonNull
    private static EarthquakeListFragmentViewHolder createEarthquakePlaceholder(
            @NonNull EarthquakeListFragmentAdapter adapter, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_earthquake_placeholder, parent, false);
        return new EarthquakeListFragmentViewHolder(view, adapter);
    }

    @NonNull
    private static EarthquakeListFragmentEarthquakeViewHolder createEarthquake(
            @NonNull EarthquakeListFragmentAdapter adapter, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_earthquake, parent, false);
        return new EarthquakeListFragmentEarthquakeViewHolder(view, adapter);
    }

    @NonNull
    private static EarthquakeListFragmentViewHolder createNoEarthquake(
            @NonNull EarthquakeListFragmentAdapter adapter, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_event, parent, false);
        return new EarthquakeListFragmentViewHolder(view, adapter);
    }

    @NonNull
    private static EarthquakeListFragmentViewHolder createNoEarthquakeFound(
            @NonNull EarthquakeListFragmentAdapter adapter, ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_event_search, parent, false);
        return new EarthquakeListFragmentViewHolder(view, adapter);
    }

    @NonNull
    public static EarthquakeListFragmentViewHolder create(
            int viewType,
            @NonNull EarthquakeListFragmentAdapter adapter,
            ViewGroup parent) {

        switch (viewType) {
            case TYPE_EARTHQUAKE:
                return createEarthquake(adapter, parent);

            case TYPE_HEADER:
                return createHeader(adapter, parent);

            case TYPE_EARTHQUAKE_PLACEHOLDER:
                return createEarthquakePlaceholder(adapter, parent);

            case TYPE_NO_EARTHQUAKE:
                return createNoEarthquake(adapter, parent);

            case TYPE_NO_EARTHQUAKE_FOUND:
                return createNoEarthquakeFound(adapter, parent);
        }

        // Reached only for a type that matches none of the five constants.
        throw new IllegalArgumentException("Unexpected value: " + viewType);
    }
}
