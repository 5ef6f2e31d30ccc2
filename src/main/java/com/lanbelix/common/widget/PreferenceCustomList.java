/*
 * List preference drawn with the same custom row layout as the text preference, showing its title
 * and the value currently saved under its key.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.common.R;

public final class PreferenceCustomList extends ListPreference {

    public PreferenceCustomList(Context context) {
        super(context);
        // Set in every constructor, so the custom layout applies however the preference is
        // created.
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final SharedPreferences sharedPreferences = getSharedPreferences();

        TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());

        TextView summaryTextView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        // Shows the stored entry value string rather than its display label from the entries list.
        // It is null, shown as empty text, until something is saved.
        summaryTextView.setText(sharedPreferences.getString(getKey(), null));
    }
}
