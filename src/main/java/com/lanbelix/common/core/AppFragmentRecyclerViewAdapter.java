/*
 * RecyclerView adapter base that keeps the fragment it serves, so subclasses can reach the
 * fragment and, through it, the activity and app.
 */
package com.lanbelix.common.core;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AppFragmentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AppFragment appFragment;

    public AppFragmentRecyclerViewAdapter(AppFragment appFragment) {
        this.appFragment = appFragment;
    }

    public AppFragment getAppFragment() {
        return appFragment;
    }
}
