/*
 * A list preference with its own row layout, showing the title and the string currently stored
 * under the preference key.
 */
package com.talvetor.xhafe.earthquakepro.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;

public class CustomListPreference extends ListPreference {
    public CustomListPreference(Context context) {
        super(context);
        // Each constructor only swaps in the custom layout; the superclass handles everything
        // else.
        setLayoutResource(R.layout.layout_preference_list);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The value is read from shared preferences on every bind, so it is null until something
        // is stored. It shows the raw stored value, not the entry text that matches it.
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView) holder.itemView.findViewById(R.id.value)).setText(getSharedPreferences().getString(getKey(), null));
    }
}
