/*
 * Text-entry preference drawn with the shared list-row layout. On every bind it fills that
 * layout's title and value views from the preference title and the string stored under its key.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;

public class PreferenceCustomEditText extends EditTextPreference {

    public PreferenceCustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // None of the constructors chains to another, so each must set the layout itself or that
        // path renders with the default row.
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
    public void onBindViewHolder(final PreferenceViewHolder view) {
        // The value comes straight from shared preferences; with nothing stored it is null, which
        // leaves the value view empty.
        super.onBindViewHolder(view);
        ((TextView)view.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView)view.itemView.findViewById(R.id.value)).setText(getSharedPreferences().getString(getKey(), null));
    }
}
