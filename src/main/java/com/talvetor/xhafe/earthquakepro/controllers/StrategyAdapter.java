/*
 * Turns an array of provider keys into RecyclerView rows. Each row inflates row_provider and shows
 * the display name that Earthquake.getProviderName returns for the key at that row's position. The
 * adapter holds the array it was given, so the row count is its length.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;

/**
 * Displayed providers list
 */

public class StrategyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String mValues[];

    public StrategyAdapter(String[] values) {
        mValues = values;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_provider, parent, false);

        return new GenericViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        if (holder instanceof GenericViewHolder) {
            ((GenericViewHolder) holder).name.setText(Earthquake.getProviderName(mValues[adapterPosition]));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports view type 0, so every holder comes from onCreateViewHolder as a
        // GenericViewHolder, and the instanceof check in onBindViewHolder passes for them.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    private class GenericViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView name;

        GenericViewHolder(View view) {
            super(view);
            mView = view;
            // The TextView is looked up once per holder and reused on each bind, not searched for
            // again.
            name = mView.findViewById(R.id.name);
        }
    }
}
