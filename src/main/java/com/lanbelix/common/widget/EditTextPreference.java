/*
 * Preference row for a text setting that uses the shared list-row layout. After the normal
 * binding, the row shows the title and, as its summary, the raw string currently stored under the
 * preference key, or null if nothing is stored yet.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.lanbelix.common.R;

public final class EditTextPreference extends androidx.preference.EditTextPreference {

    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor sets the same custom layout, so the row always has titleTextView and
        // summaryTextView for onBindViewHolder to look up.
        setLayoutResource(R.layout.layout_preference_list);
    }

    @SuppressWarnings("unused")
    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @SuppressWarnings("unused")
    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @SuppressWarnings("unused")
    public EditTextPreference(Context context) {
        super(context);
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

        // The summary mirrors the stored text rather than getSummary(). If the key holds a
        // non-String value, SharedPreferences.getString throws ClassCastException.
        String textValue = sharedPreferences.getString(key, null);

        TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(textValue);
    }

}
