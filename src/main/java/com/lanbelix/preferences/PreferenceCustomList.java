/*
 * A list preference drawn with the same list-row layout as the edit-text preference, where binding
 * shows the title and, as summary, whatever string is stored under the preference key.
 */
package com.lanbelix.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.R;

public class PreferenceCustomList extends ListPreference {

    public PreferenceCustomList(Context context) {
        super(context);
        // All four constructors set this layout, so the views looked up in onBindViewHolder exist
        // regardless of how the preference is created.
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder){
        super.onBindViewHolder(holder);

        // Update title and summary
        TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());
        TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        // ListPreference stores the selected entry value, so this shows that stored value rather
        // than the entry label; with nothing stored yet the summary is empty.
        String text = this.getSharedPreferences().getString(this.getKey(), null);
        summaryTextView.setText(text);
    }

}
