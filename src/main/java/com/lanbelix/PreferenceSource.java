/*
 * Settings row that shows its title and summary in a custom layout and opens SourcesActivity when
 * tapped. Every constructor sets the same layout, so the row looks the same whether it is inflated
 * from XML or built in code.
 */
package com.lanbelix;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public final class PreferenceSource extends Preference {

    public PreferenceSource(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSource(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSource(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference);
    }

    public PreferenceSource(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        var titleTextView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());
        var summaryTextView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(getSummary());
        Context context = getContext();
        NotificationSubscriber.setEarthquake(context);
        NotificationSubscriber.setTsunami(context);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        Intent intent = new Intent(context, SourcesActivity.class);
        context.startActivity(intent);
    }
}
