/*
 * Checkbox preference drawn with a custom layout whose button shows subscribed or not subscribed.
 * On bind it fills title and summary, reads the stored boolean for its key (default false) and
 * wires the button to flip it. Each tap saves the new value, restyles the button and notifies the
 * change listener.
 */
package com.talvetor.xhafe.earthquakepro.views;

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
     * Mirror of the stored value, refreshed on each bind and flipped on each tap.
     */
    private boolean status = false;
    private MaterialButton button;
    private Context context;

    public AlertChannelPreference(Context context) {
        super(context);
        this.context = context;
        // Each constructor sets the same layout, which must hold title, summary and status views.
        setLayoutResource(R.layout.preference_alert_service);
    }

    public AlertChannelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.preference_alert_service);
    }

    public AlertChannelPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setLayoutResource(R.layout.preference_alert_service);
    }

    public AlertChannelPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setLayoutResource(R.layout.preference_alert_service);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        title.setText(getTitle());

        TextView summary = (TextView) holder.itemView.findViewById(R.id.summary);
        summary.setText(getSummary());

        // Read at bind time so a rebound row shows the latest stored value.
        this.status = getSharedPreferences().getBoolean(getKey(), false);

        this.button = (MaterialButton) holder.itemView.findViewById(R.id.status);
        this.button.setOnClickListener(view -> {
            this.status = !status;
            // Saving and restyling happen before callChangeListener, whose return value is not
            // used.
            getSharedPreferences().edit().putBoolean(getKey(), status).apply();
            updateButtonView();
            callChangeListener(this.status);
        });

        updateButtonView();
    }

    /**
     * Actualiza la vista del botón según si se encuentra suscrito o no
     */
    private void updateButtonView() {
        // Green with white text when subscribed, gray with black otherwise; button must already be
        // set by onBindViewHolder.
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
