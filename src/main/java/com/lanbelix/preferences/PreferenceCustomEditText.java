/*
 * An edit-text preference drawn with the shared list-row layout: every constructor swaps in that
 * layout, and binding fills its title view from the preference title and its summary view from the
 * string stored under the preference key.
 */
package com.lanbelix.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.lanbelix.R;

public class PreferenceCustomEditText extends EditTextPreference {

    public PreferenceCustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each constructor sets the same layout so onBindViewHolder can rely on titleTextView and
        // summaryTextView existing, whichever constructor the inflater picks.
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomEditText(Context context) {
        super(context);
        this.setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder){
        super.onBindViewHolder(holder);

        // Update title and summary
        TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());
        TextView summaryTextView = holder.itemView.findViewById(R.id.summaryTextView);
        // The summary comes straight from SharedPreferences; when nothing is stored under the key
        // the result is null and the summary view shows no text.
        String text = this.getSharedPreferences().getString(this.getKey(), null);
        summaryTextView.setText(text);
    }
}
