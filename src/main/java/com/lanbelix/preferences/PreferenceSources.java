/*
 * A plain preference row that uses the shared title and summary layout and opens SourcesActivity
 * when tapped. Each time the row is bound it also calls NotificationService.onInitialiseTopics
 * with the preference's context.
 */
package com.lanbelix.preferences;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.R;
import com.lanbelix.notifications.NotificationService;

public class PreferenceSources extends Preference {


    public PreferenceSources(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSources(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSources(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSources(Context context, AttributeSet attrs, int defStyle, int defAttributeSet) {
        super(context, attrs, defStyle, defAttributeSet);
        setLayoutResource(R.layout.layout_preference);
    }

    // androidx.preference.Preference.

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        TextView summaryView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        titleView.setText(getTitle());
        summaryView.setText(getSummary());
        // Runs on every bind, including each rebind of the row, not only the first time it is
        // shown.
        NotificationService.onInitialiseTopics(getContext());
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        Intent intent = new Intent(context, SourcesActivity.class);
        // Sends a plain intent with no extras, because SourcesActivity loads the source list from
        // shared preferences itself.
        context.startActivity(intent);
    }
}
