/*
 * Shows an array of provider codes as a RecyclerView list, one row per array element. Each row is
 * a single text view holding the display name that Earthquake.getProviderName returns for that
 * code. The array is fixed at construction, so the item count is its length.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;

public class ProviderAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final String[] mValues;

    public ProviderAdapter(String[] values) {
        this.mValues = values;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_provider, parent, false);
        return new GenericViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's position is used directly as the index into the array.
        final int adapterPosition = holder.getAdapterPosition();
        if (holder instanceof GenericViewHolder) {
            ((GenericViewHolder) holder).name.setText(Earthquake.getProviderName(mValues[adapterPosition]));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    /**
     * Holder for row_provider that keeps the root view and looks up the name text view once.
     */
    private static class GenericViewHolder extends ViewHolder {

        final View mView;
        final TextView name;

        GenericViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
        }

    }
}
