/*
 * A checkbox-style preference drawn as a subscribe button. Each bind reads the boolean stored
 * under the preference key. Each click flips that value, writes it back, repaints the button and
 * then notifies the change listener. updateButtonView needs both the button from the last bind and
 * the context from the constructor.
 */
package com.talvetor.xhafe.earthquakepro.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.button.MaterialButton;

public class AlertChannelPreference extends CheckBoxPreference {
    /**
     * A copy of the stored value, reloaded on every bind.
     */
    private boolean status = false;
    private final Context context;
    private MaterialButton button;

    public AlertChannelPreference(Context context) {
        super(context);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    public AlertChannelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    public AlertChannelPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    public AlertChannelPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView) holder.itemView.findViewById(R.id.summary)).setText(getSummary());
        // Reads the stored value directly, defaulting to false when the key is absent, rather than
        // using the checkbox's own checked state.
        status = getSharedPreferences().getBoolean(getKey(), false);
        button = holder.itemView.findViewById(R.id.statusButtonView);
        button.setOnClickListener(v -> {
            status = !status;
            // The write happens before callChangeListener and that call's result is not used, so
            // the new value is stored whatever the listener returns.
            getSharedPreferences().edit().putBoolean(getKey(), status).apply();
            updateButtonView();
            callChangeListener(status);
        });
        updateButtonView();
    }

    private void updateButtonView() {
        // True shows the subscribed label on green with white text; false shows the subscribe
        // label on gray with black text.
        if (status) {
            button.setText(context.getString(R.string.subscribed));
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            button.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            button.setText(context.getString(R.string.subscribe));
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            button.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }
    }
}
