/*
 * Feeds a RecyclerView with one row per City, each inflated from the row_city layout, with its
 * distance, name and direction text filled from the City at that index. The list reference given
 * to the constructor is stored, not copied, so its current size and contents are read on every
 * getItemCount and bind.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.models.City;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.ArrayList;

public class CitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<City> mValues;

    public CitiesAdapter(ArrayList<City> mValues) {
        this.mValues = mValues;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares view type 0, so onCreateViewHolder ignores viewType and any recycled
        // holder can be rebound to any position.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_city, parent, false);
            return new GenericViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The index comes from the holder's adapter position instead of the position argument, and
        // all three fields read the City at that same index.
        final int adjPosition = holder.getAdapterPosition();
        // onCreateViewHolder only ever returns GenericViewHolder, so this check holds for every
        // holder this adapter creates.
        if (holder instanceof GenericViewHolder) {
            GenericViewHolder viewHolder = (GenericViewHolder)holder;
            viewHolder.distance.setText(mValues.get(adjPosition).getDistance());
            viewHolder.name.setText(mValues.get(adjPosition).getName());
            viewHolder.direction.setText(mValues.get(adjPosition).getDirection());
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the three TextViews once, when a row is inflated, so binding only sets text.
     */
    private static class GenericViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView distance;
        public final TextView name;
        final TextView direction;
        GenericViewHolder(View view) {
            super(view);
            mView = view;
            distance = view.findViewById(R.id.distanceTextView);
            name = view.findViewById(R.id.name);
            direction = view.findViewById(R.id.direction);
        }
    }
}
