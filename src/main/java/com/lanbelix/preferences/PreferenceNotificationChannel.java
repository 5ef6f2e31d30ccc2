/*
 * A checkbox preference drawn with a custom row whose status button toggles a boolean stored in
 * SharedPreferences under the preference key. On each bind, onBindViewHolder fills the title and
 * summary, reloads the stored value into status, and wires the button to flip, save and announce
 * the value. updateButtonView then restyles the button from status. The change listener is told
 * the new value only after it has already been written.
 */
package com.lanbelix.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.button.MaterialButton;
import com.lanbelix.R;

public class PreferenceNotificationChannel extends CheckBoxPreference {
    /**
     * Holds the button of the most recently bound row, which is the one updateButtonView restyles.
     */
    protected MaterialButton button;

    protected final Context context;
    /**
     * Mirrors the stored value and is reloaded on every bind, defaulting to false when the key has
     * never been written.
     */
    protected boolean status = false;

    // Constructors.

    public PreferenceNotificationChannel(Context context) {
        super(context);
        this.context = context;
        // Every constructor sets the same layout, because onBindViewHolder looks up titleTextView,
        // summaryTextView and statusButton in it.
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    public PreferenceNotificationChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    public PreferenceNotificationChannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    public PreferenceNotificationChannel(Context context, AttributeSet attrs, int defStyle, int defAttributeSet) {
        super(context, attrs, defStyle, defAttributeSet);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_notification_channel);
    }

    // androidx.preference.CheckBoxPreference.

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView titleView = (TextView) holder.itemView.findViewById(R.id.titleTextView);
        TextView summaryView = (TextView) holder.itemView.findViewById(R.id.summaryTextView);
        titleView.setText(getTitle());
        summaryView.setText(getSummary());

        // Reading the stored value on each bind keeps the button in step with writes made outside
        // this row.
        status = getSharedPreferences().getBoolean(getKey(), false);
        button = (MaterialButton) holder.itemView.findViewById(R.id.statusButton);
        button.setOnClickListener(view -> {
            // Example: with false stored, one click sets status to true, writes true under the
            // key, shows the subscribed style, then passes Boolean true to the change listener.
            status = !status;
            getSharedPreferences().edit().putBoolean(getKey(), status).apply();
            updateButtonView();
            // The value is boxed to Boolean, so listeners that compare o.toString() with "true",
            // as PreferenceNotificationFragment does, see "true" or "false".
            callChangeListener(status);
        });
        updateButtonView();
    }

    // Auxiliary methods.

    protected void updateButtonView() {
        // Subscribed shows green with white text and anything else gray with black text; this must
        // run only after onBindViewHolder has set button.
        if(status) {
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
