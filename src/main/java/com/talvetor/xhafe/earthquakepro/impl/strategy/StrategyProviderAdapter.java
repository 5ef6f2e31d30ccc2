/*
 * Adapter that lists provider ids as rows, each showing the display name returned by
 * Earthquake.getProviderName. It keeps the caller's array itself rather than a copy, so when the
 * caller reorders that array and notifies the adapter, the rows follow. There is a single row
 * layout and a single view type.
 */
package com.talvetor.xhafe.earthquakepro.impl.strategy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;

public class StrategyProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String[] mValues;

    public StrategyProviderAdapter(String[] values) {
        mValues = values;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Every view type falls to the default branch, so all rows use the provider row layout.
        switch (viewType) {
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_provider, parent, false);

                return new GenericViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The row index comes from the holder's adapter position rather than the position
        // parameter and indexes mValues directly.
        int viewType = holder.getAdapterPosition();

        switch (viewType) {
            default:
                if (holder instanceof GenericViewHolder)
                    ((GenericViewHolder) holder).name.setText(Earthquake.getProviderName(mValues[viewType]));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, matching the single layout in onCreateViewHolder.
        return 0;
    }

    private static class GenericViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View mView;

        GenericViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
        }
    }
}
