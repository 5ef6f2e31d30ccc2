/*
 * Binds one nearby-place row by copying the name, distance and direction of a NearBy into three
 * text views.
 */
package com.lanbelix;

import android.view.View;
import android.widget.TextView;

import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.nearby.NearBy;

public class NearByFragmentItemViewHolder extends RecycleViewViewHolder {

    protected final TextView nameTextView;
    protected final TextView distanceTextView;
    protected final TextView directionTextView;

    public NearByFragmentItemViewHolder(View view) {
        super(view);

        nameTextView = view.findViewById(R.id.nameTextView);
        distanceTextView = view.findViewById(R.id.distanceTextView);
        directionTextView = view.findViewById(R.id.directionTextView);
    }

    /**
     * @param args NearBy
     */
    @Override
    public void onBind(Object... args) {

        // The first argument must be a NearBy: any other type throws ClassCastException, and
        // calling with no arguments throws ArrayIndexOutOfBoundsException.
        NearBy nearBy = (NearBy) args[0];

        nameTextView.setText(nearBy.getName());
        distanceTextView.setText(nearBy.getDistance());
        directionTextView.setText(nearBy.getDirection());
    }
}
