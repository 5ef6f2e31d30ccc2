/*
 * Abstract base for RecyclerView adapters that need the hosting activity; it only stores the
 * activity passed in and hands it to subclasses through the getter.
 */
package com.lanbelix.common.core;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AppActivityRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AppActivity appActivity;

    public AppActivityRecycleViewAdapter(final AppActivity appActivity) {
        this.appActivity = appActivity;
    }

    public AppActivity getAppActivity() {
        return appActivity;
    }
}
