/*
 * Turns the fragment's EarthquakeListFragmentContext into RecyclerView rows. Position 0 is a
 * header or empty-state row, and positions 1 and up are earthquakes. getItemCount and
 * getItemViewType read the context's list, loading flag and query on each call.
 * EarthquakeListFragmentViewHolderFactory then builds the holder for the chosen type, and
 * onBindViewHolder gives each holder its data. Holders reach the fragment and its context back
 * through this adapter.
 */
package com.lanbelix;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.AppFragmentRecyclerViewAdapter;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

/**
 * A RecycleView adapter for {@link EarthquakeListFragment} fragment.
 */
public final class EarthquakeListFragmentAdapter extends AppFragmentRecyclerViewAdapter {

    public EarthquakeListFragmentAdapter(@NonNull EarthquakeListFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public EarthquakeListFragment getAppFragment() {
        return (EarthquakeListFragment) super.getAppFragment();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return EarthquakeListFragmentViewHolderFactory.create(viewType, this, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        EarthquakeListFragmentContext fragmentContext = getAppFragment().getAppFragmentContext();

        // Placeholder and empty-state holders match neither branch, so nothing is bound to them.
        if (holder instanceof EarthquakeListFragmentEarthquakeViewHolder) {
            EarthquakeListFragmentEarthquakeViewHolder viewHolder = (EarthquakeListFragmentEarthquakeViewHolder) holder;
            // The offset of one skips the header row; with three earthquakes, positions 1 to 3
            // read indices 0 to 2.
            EarthquakeModel model = fragmentContext.getEarthquakes().get(position - 1);
            String query = fragmentContext.getQuery();
            viewHolder.onBind(model, query);

        } else if (holder instanceof EarthquakeListFragmentHeaderViewHolder) {
            EarthquakeListFragmentHeaderViewHolder viewHolder = (EarthquakeListFragmentHeaderViewHolder) holder;
            boolean searchActive = fragmentContext.isSearchActive();
            viewHolder.onBind(searchActive);
        }
    }

    @Override
    public int getItemViewType(int position) {

        EarthquakeListFragmentContext fragmentContext = getAppFragment().getAppFragmentContext();
        boolean hasData = fragmentContext.hasData();
        boolean isOngoing = fragmentContext.isOngoing();
        boolean isSearchActive = fragmentContext.isSearchActive();

        // While loading is ongoing, placeholders replace the earthquake rows. Position 0 while
        // ongoing with data, and any position while ongoing without data, both fall through to the
        // placeholder return at the end.
        if (position > 0 && hasData && !isOngoing) {

            return EarthquakeListFragmentViewHolderFactory.TYPE_EARTHQUAKE;

        } else if (position == 0 && hasData && !isOngoing) {

            return EarthquakeListFragmentViewHolderFactory.TYPE_HEADER;

        } else if (position > 0 && hasData && isOngoing) {

            return EarthquakeListFragmentViewHolderFactory.TYPE_EARTHQUAKE_PLACEHOLDER;

        } else if (position == 0 && !hasData && !isOngoing && !isSearchActive) {

            // An empty or null list gives a count of 1, so only position 0 reaches these checks. A
            // non-null query, even an empty one, selects the not-found row instead of the
            // no-earthquake row.
            return EarthquakeListFragmentViewHolderFactory.TYPE_NO_EARTHQUAKE;

        } else if (position == 0 && !hasData && !isOngoing && isSearchActive) {

            return EarthquakeListFragmentViewHolderFactory.TYPE_NO_EARTHQUAKE_FOUND;
        }

        return EarthquakeListFragmentViewHolderFactory.TYPE_EARTHQUAKE_PLACEHOLDER;
    }

    @Override
    public int getItemCount() {
        EarthquakeListFragmentContext fragmentContext = getAppFragment().getAppFragmentContext();
        ArrayList<EarthquakeModel> list = fragmentContext.getEarthquakes();

        if (list == null) {
            // The extra row leaves room for the header or empty-state row, so the list never has
            // zero rows: a null list gives one row and three earthquakes give four.
            return 1;
        }

        return list.size() + 1;
    }
}
