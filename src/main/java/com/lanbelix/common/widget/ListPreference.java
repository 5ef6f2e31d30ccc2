/*
 * Preference row for a list choice that uses the shared list-row layout. After the normal binding,
 * the row shows the title and, as its summary, the raw string stored under the preference key,
 * which is the saved entry value rather than its display label.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.lanbelix.common.R;

public final class ListPreference extends androidx.preference.ListPreference {

    @SuppressWarnings("unused")
    public ListPreference(Context context) {
        super(context);
        // Every constructor sets the same custom layout, so onBindViewHolder can rely on
        // titleTextView and summaryTextView being present.
        setLayoutResource(R.layout.layout_preference_list);
    }

    @SuppressWarnings("unused")
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @SuppressWarnings("unused")
    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_list);

    }

    @SuppressWarnings("unused")
    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        SharedPreferences sharedPreferences = getSharedPreferences();
        String key = getKey();
        CharSequence title = getTitle();

        TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        // Null when nothing is saved yet. If the key holds a non-String value,
        // SharedPreferences.getString throws ClassCastException.
        String summary = sharedPreferences.getString(key, null);

        TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(summary);

    }
}
