/*
 * A preference row drawn with a custom layout. Binding writes the title and summary into that
 * layout's text views and calls NotificationTopicCoordinator.updateState, and a click opens
 * SourcesActivity.
 */
package com.lanbelix;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class PreferenceSources extends Preference {

    /**
     * Each constructor sets the same layout, so the row looks alike however it is inflated.
     * onBindViewHolder relies on that layout containing titleTextView and summaryTextView.
     */
    public PreferenceSources(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSources(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSources(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSources(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference);
    }

    /**
     * NotificationTopicCoordinator.updateState runs on every bind, so it repeats whenever the row
     * is rebound.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ((TextView) holder.itemView.findViewById(R.id.titleTextView)).setText(getTitle());
        ((TextView) holder.itemView.findViewById(R.id.summaryTextView)).setText(getSummary());
        NotificationTopicCoordinator.updateState(getContext());
    }

    @Override
    protected void onClick() {

        Context context = getContext();
        context.startActivity(new Intent(context, SourcesActivity.class));
    }
}
