/*
 * Binds the row at position 0 when there are earthquakes to show. During a search it reads the
 * results label followed by the number of earthquakes in the context; otherwise it reads the
 * networks label.
 */
package com.lanbelix;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A ViewHolder for header holding UI view instances.
 */
public final class EarthquakeListFragmentHeaderViewHolder extends EarthquakeListFragmentViewHolder {

    private final TextView textView;

    public EarthquakeListFragmentHeaderViewHolder(
            @NonNull View itemView,
            @NonNull EarthquakeListFragmentAdapter adapter) {

        super(itemView, adapter);
        textView = itemView.findViewById(R.id.textView);
    }

    @Override
    public void onBind(Object... data) {

        boolean searchActive = (boolean) data[0];
        EarthquakeListFragmentAdapter adapter = getAdapter();
        Context context = itemView.getContext();

        String text;
        if (searchActive) {

            // The adapter picks the header type only when the context has data, so the list is
            // non-null here. With five matches, the text is the results string, a space and 5.
            int count = adapter.getAppFragment().getAppFragmentContext().getEarthquakes().size();
            text = String.format("%s %s", context.getString(R.string.results), count);

        } else {
            text = context.getString(R.string.networks);
        }

        textView.setText(text);
    }
}
