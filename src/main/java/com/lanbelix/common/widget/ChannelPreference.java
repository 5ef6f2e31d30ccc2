/*
 * Checkbox preference drawn as a row with a subscribe button. Each bind reads the stored boolean
 * for its key, or false when absent. A click flips that value, writes it with apply, restyles the
 * button and then notifies the change listener. The status field carries the state between the
 * click and the restyle, and button holds the view from the last bind.
 */
package com.lanbelix.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.button.MaterialButton;
import com.lanbelix.common.R;

public final class ChannelPreference extends CheckBoxPreference {
    /**
     * Mirrors the stored value and is reread on each bind, so a value written elsewhere shows on
     * the next bind.
     */
    private boolean status = false;
    private MaterialButton button;

    /**
     * Kept for the strings and colours used when styling the button.
     */
    private final Context context;

    public ChannelPreference(Context context) {
        super(context);
        this.context = context;
        // Each constructor sets the same layout, which must contain titleTextView, summaryTextView
        // and statusButton.
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    public ChannelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    public ChannelPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    public ChannelPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final SharedPreferences sharedPreferences = getSharedPreferences();

        TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        titleTextView.setText(getTitle());

        TextView summaryTextView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        summaryTextView.setText(getSummary());

        // Read from shared preferences, where the click handler writes, so a rebind shows the last
        // click.
        status = sharedPreferences.getBoolean(getKey(), false);

        button = (MaterialButton) holder.itemView.findViewById(R.id.statusButton);
        button.setOnClickListener(v -> {
            status = !status;
            sharedPreferences.edit().putBoolean(getKey(), status).apply();
            updateButtonView();
            // Runs after the value is saved, and its result is not checked, so a listener
            // returning false leaves the saved value as it is.
            callChangeListener(status);
        });

        updateButtonView();
    }

    private void updateButtonView() {
        // True shows "subscribed" in green with white text; false shows "subscribe" in gray with
        // black text.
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
