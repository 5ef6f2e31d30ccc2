/*
 * Preference that edits a string value but draws itself with a shared custom row layout. It binds
 * the title and the stored string into that layout's own text views instead of the stock summary.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.common.R;

public final class PreferenceCustomEditText extends EditTextPreference {

    public PreferenceCustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each constructor sets the layout after super, so the custom row replaces the default one
        // however the preference is inflated.
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomEditText(Context context) {
        super(context);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final SharedPreferences sharedPreferences = getSharedPreferences();

        TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());

        TextView summaryTextView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        // The summary is the raw string stored under this key. With nothing stored it gets null,
        // and the view shows empty text.
        summaryTextView.setText(sharedPreferences.getString(getKey(), null));
    }
}
