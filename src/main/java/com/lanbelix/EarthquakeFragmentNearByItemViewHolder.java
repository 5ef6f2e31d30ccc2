/*
 * Holds the three text views of one nearby-place row, looked up once at construction. onRefresh
 * fills them from a NearBy whose distance the callback has already formatted with its unit.
 */
package com.lanbelix;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.nearby.NearBy;

public class EarthquakeFragmentNearByItemViewHolder extends RecycleViewViewHolder {
    protected final TextView name;
    protected final TextView distance;
    protected final TextView direction;

    public EarthquakeFragmentNearByItemViewHolder(@NonNull final View itemView) {
        super(itemView);

        name = itemView.findViewById(R.id.nameTextView);
        distance = itemView.findViewById(R.id.distanceTextView);
        direction = itemView.findViewById(R.id.directionTextView);
    }

    @Override
    public void onRefresh(final Object... args) {
        // Only args[0] is read, and it is cast to the NearBy the adapter passes.
        final NearBy nearBy = (NearBy) args[0];

        name.setText(nearBy.getName());
        distance.setText(nearBy.getDistance());
        direction.setText(nearBy.getDirection());
    }
}
