/*
 * A settings row that draws its title and summary into its own layout and opens SourcesActivity
 * when tapped. Every constructor sets the same layout_preference layout, and onBindViewHolder
 * copies the preference's title and summary into that layout's text views. Binding also calls
 * NotificationSubscriber.setEarthquake and setTsunami with the context, so those calls happen
 * whenever the row is bound, not only when it is tapped.
 */
package com.lanbelix;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Used to customise preference layout.
 */
public final class SourcesPreference extends Preference {

    public SourcesPreference(final Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference);
    }

    public SourcesPreference(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutResource(R.layout.layout_preference);
    }

    public SourcesPreference(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setLayoutResource(R.layout.layout_preference);
    }

    public SourcesPreference(final Context context, final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        // The base binding runs first; the title and summary views are then looked up by the ids
        // in layout_preference.
        super.onBindViewHolder(holder);
        final CharSequence title = getTitle();
        final TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        final CharSequence summary = getSummary();
        final TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(summary);
        final Context context = getContext();
        // Runs on every bind of this row, so rebinding the settings list can call both methods
        // again.
        NotificationSubscriber.setEarthquake(context);
        NotificationSubscriber.setTsunami(context);
    }

    @Override
    protected void onClick() {
        final Context context = getContext();
        // Started from the preference's own context with no extras.
        final Intent sourcesIntent = new Intent(context, SourcesActivity.class);
        context.startActivity(sourcesIntent);
    }
}
