/*
 * Lists cities in a single-layout RecyclerView, binding each row's distance, name and direction
 * text straight from the City model. The list is replaced wholesale by addAll, which clears the
 * old entries first and then triggers a full rebind.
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

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<City> mValues = new ArrayList<>(5);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_city, parent, false);
        return new CityAdapter.GenericViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses row_city, so one view type is enough.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int holderPosition) {
        // Binds at the holder's current adapter position; the instanceof check always passes
        // because only GenericViewHolder is ever created.
        int position = holder.getAdapterPosition();
        if (holder instanceof CityAdapter.GenericViewHolder) {
            CityAdapter.GenericViewHolder viewHolder = (CityAdapter.GenericViewHolder) holder;
            viewHolder.distance.setText(mValues.get(position).getDistance());
            viewHolder.name.setText(mValues.get(position).getName());
            viewHolder.direction.setText(mValues.get(position).getDirection());

        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Replaces rather than appends, so passing an empty list leaves the adapter empty. The
     * elements are copied into mValues, so later structural changes to the caller's list are not
     * seen here.
     */
    public void addAll(ArrayList<City> results) {

        mValues.clear();
        mValues.addAll(results);
        notifyDataSetChanged();
    }

    private static class GenericViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView distance,name,direction;


        GenericViewHolder(View view) {
            super(view);
            mView = view;
            distance = view.findViewById(R.id.distanceTextView);
            name = view.findViewById(R.id.name);
            direction = view.findViewById(R.id.direction);
        }
    }
}
