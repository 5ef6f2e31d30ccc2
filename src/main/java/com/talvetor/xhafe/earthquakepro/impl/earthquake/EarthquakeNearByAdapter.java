/*
 * Backs the nearby-cities RecyclerView with one list of EarthquakeNearBy rows, each showing
 * distance, name and direction. addAll replaces the whole list and redraws everything, so the
 * adapter holds only the latest result, and every row uses the single row_city layout.
 */
package com.talvetor.xhafe.earthquakepro.impl.earthquake;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.models.EarthquakeNearBy;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.ArrayList;

public class EarthquakeNearByAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<EarthquakeNearBy> mValues;

    public EarthquakeNearByAdapter() {
        this.mValues = new ArrayList<>(5);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_city, parent, false);
        return new GenericViewHolder(view);
    }


    /**
     * Reads the row from the holder's adapter position instead of the passed index, then copies
     * the three strings into the cached views.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int uh) {
        final int position = holder.getAdapterPosition();
        if (holder instanceof GenericViewHolder) {
            GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            genericViewHolder.distance.setText(mValues.get(position).getDistance());
            genericViewHolder.name.setText(mValues.get(position).getName());
            genericViewHolder.direction.setText(mValues.get(position).getDirection());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Clears the list before adding, so repeated loads replace the rows rather than appending
     * duplicates.
     */
    public void addAll(ArrayList<EarthquakeNearBy> nearBy) {
        mValues.clear();
        mValues.addAll(nearBy);
        notifyDataSetChanged();
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding doesn't search the view tree
     * again.
     */
    private static class GenericViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView distance;
        public final TextView name;
        final TextView direction;

        GenericViewHolder(View view) {
            super(view);
            mView = view;
            distance = (TextView) view.findViewById(R.id.distanceTextView);
            name = (TextView) view.findViewById(R.id.name);
            direction = (TextView) view.findViewById(R.id.direction);
        }
    }
}
