/*
 * Shows one row per string in the array given to the constructor, each inflated from the
 * row_provider layout with a single name field. The array reference is kept as is, and its length
 * is the item count.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;

public class StrategyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String[] mValues;

    public StrategyAdapter(String[] mValues) {
        this.mValues = mValues;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder fits every position.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_provider, parent, false);
            return new GenericViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adjPosition = holder.getAdapterPosition();
        if (holder instanceof GenericViewHolder) {
            GenericViewHolder viewHolder = (GenericViewHolder)holder;
            // The array element is passed through Earthquake.getProviderName, so the row shows the
            // text that method returns for the string rather than the raw string.
            viewHolder.name.setText(Earthquake.getProviderName(mValues[adjPosition]));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    /**
     * Holds only the name TextView, found once per inflated row.
     */
    private static class GenericViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView name;
        GenericViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
        }
    }
}
