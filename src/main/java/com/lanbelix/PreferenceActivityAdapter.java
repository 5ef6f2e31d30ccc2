/*
 * Binds preference headers to list rows. For each position, getView inflates the layout given to
 * the constructor and passes the new view and that position's header to
 * PreferenceActivityItemViewHolder, which writes the title and icon.
 */
package com.lanbelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class PreferenceActivityAdapter extends ArrayAdapter<android.preference.PreferenceActivity.Header> {

    protected final int layoutResourceId;

    public PreferenceActivityAdapter(Context context, int resource, List<android.preference.PreferenceActivity.Header> objects) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row is built
        // from scratch.
        View view = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        new PreferenceActivityItemViewHolder(view, getItem(position)).onUpdate();
        return view;
    }
}
