/*
 * Turns a list of legacy preference headers into list rows: each row is inflated from the layout
 * id given to the constructor, and a PreferenceActivityItemViewHolder fills its title and icon
 * from the header at that position.
 */
package com.lanbelix.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class PreferenceActivityAdapter extends ArrayAdapter<android.preference.PreferenceActivity.Header> {

    protected final int layoutResourceId;

    public PreferenceActivityAdapter(Context context, int layoutResourceId, List<android.preference.PreferenceActivity.Header> headers) {
        super(context, layoutResourceId, headers);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A new row is inflated on every call and the passed-in view is not reused, so each row
        // gets a fresh holder bound to exactly one header.
        view = LayoutInflater.from(this.getContext()).inflate(this.layoutResourceId, parent, false);
        PreferenceActivityItemViewHolder preferenceActivityItemViewHolder = new PreferenceActivityItemViewHolder(view, this.getItem(position));
        preferenceActivityItemViewHolder.onUpdate();
        return view;
    }

}
