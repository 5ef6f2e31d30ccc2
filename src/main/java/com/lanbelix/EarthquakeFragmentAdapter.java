/*
 * Feeds a RecyclerView with nearby-place rows for the earthquake fragment. addAll replaces the
 * whole list and triggers a rebind. Each row is inflated from row_nearby and filled by
 * EarthquakeFragmentNearByItemViewHolder from the NearBy at its position.
 */
package com.lanbelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.AppFragmentRecycleViewAdapter;
import com.lanbelix.common.nearby.NearBy;

import java.util.ArrayList;

public class EarthquakeFragmentAdapter extends AppFragmentRecycleViewAdapter {
    /**
     * Only view type, returned for every position.
     */
    protected static final int VIEW_TYPE_ITEM = 0;
    /**
     * Owned by the adapter; addAll copies elements in rather than keeping the caller's list.
     */
    protected final ArrayList<NearBy> nearBies;

    public EarthquakeFragmentAdapter(final EarthquakeFragment appFragment) {
        super(appFragment);

        // Capacity 5 only sizes the first backing array; the list grows past it.
        nearBies = new ArrayList<>(5);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_nearby, viewGroup, false);
        return new EarthquakeFragmentNearByItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        // nearBies is indexed by the holder's adapter position, not by the position argument.
        final int adapterPosition = viewHolder.getAdapterPosition();
        if (viewHolder instanceof EarthquakeFragmentNearByItemViewHolder) {
            final EarthquakeFragmentNearByItemViewHolder vh = (EarthquakeFragmentNearByItemViewHolder) viewHolder;
            vh.onRefresh(nearBies.get(adapterPosition));
        }
    }

    @Override
    public int getItemCount() {
        return nearBies.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * Clearing first makes this a replace: a later call with three places leaves exactly three
     * rows. notifyDataSetChanged makes the view recount and rebind every row.
     */
    public void addAll(final ArrayList<NearBy> nearBies) {
        this.nearBies.clear();
        this.nearBies.addAll(nearBies);
        notifyDataSetChanged();
    }
}
