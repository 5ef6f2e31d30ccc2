/*
 * Multi-select list preference drawn with the shared list-row layout. On each bind it fills the
 * title, prints a stored string set as the value, and then calls NotificationService.setupAlerts
 * with the preference's context.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.notification.NotificationService;

public class PreferenceCustomMultiList extends MultiSelectListPreference {

    public PreferenceCustomMultiList(Context context) {
        super(context);
        // Set per constructor, since none of them chains to another.
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomMultiList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomMultiList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public PreferenceCustomMultiList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder view) {
        // The set is read under the key named by the R.string.default_provider string and falls
        // back to the preference's current values; Set.toString gives bracketed text such as "[a,
        // b]".
        super.onBindViewHolder(view);
        ((TextView)view.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView)view.itemView.findViewById(R.id.value)).setText(getSharedPreferences().getStringSet(getContext().getString(R.string.default_provider), getValues()).toString());
        // Runs on every bind, so each redraw of this row repeats the alert setup.
        NotificationService.setupAlerts(getContext());
    }
}
