/*
 * A multi-select list preference with its own row layout. It shows its title and the stored set of
 * choices, and calls NotificationService.setupAlerts each time the row is bound.
 */
package com.talvetor.xhafe.earthquakepro.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.services.NotificationService;

public class CustomMultiListPreference extends MultiSelectListPreference {
    public CustomMultiListPreference(Context context) {
        super(context);
        // Each constructor only applies the custom layout.
        setLayoutResource(R.layout.layout_preference_list);
    }

    public CustomMultiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public CustomMultiListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.layout_preference_list);
    }

    public CustomMultiListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.layout_preference_list);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The set is read under the key named by the default_provider string resource, not under
        // getKey(), and falls back to the current values. Set.toString renders it as, for example,
        // "[a, b]".
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView) holder.itemView.findViewById(R.id.value)).setText(getSharedPreferences().getStringSet(getContext().getString(R.string.default_provider), getValues()).toString());
        // Runs on every bind, each time the row is redrawn, not only when the selection changes.
        NotificationService.setupAlerts(getContext());
    }
}
