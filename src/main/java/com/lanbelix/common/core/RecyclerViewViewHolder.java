package com.lanbelix.common.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * Implements base view holder methods such as tracking which view the
 * holder belongs to and a callback for the onBind event, to be implemented
 * by the ViewHolder's inheritor.
 */
public abstract class RecyclerViewViewHolder extends RecyclerView.ViewHolder {

    /**
     * The same view passed to the constructor and to the base holder.
     */
    private final View view;

    /**
     * The values are untyped. Each subclass decides how many it expects and in what order.
     */
    public abstract void onBind(Object... values);

    public RecyclerViewViewHolder(View view) {
        super(view);
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
