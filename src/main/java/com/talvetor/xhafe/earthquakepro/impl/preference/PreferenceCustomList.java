/*
 * Single-choice list preference shown in the shared list-row layout. Each bind writes the title
 * and the currently stored value into that layout's title and value views.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;

public class PreferenceCustomList extends ListPreference {

    public PreferenceCustomList(Context context) {
        super(context);
        // Repeated in every constructor because none delegates to another; a path without it would
        // use ListPreference's own layout.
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
    public void onBindViewHolder(final PreferenceViewHolder view) {
        // The value view shows the raw stored entry value, not its display label; a missing value
        // gives null and an empty view.
        super.onBindViewHolder(view);
        ((TextView)view.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView)view.itemView.findViewById(R.id.value)).setText(getSharedPreferences().getString(getKey(), null));
    }
}
