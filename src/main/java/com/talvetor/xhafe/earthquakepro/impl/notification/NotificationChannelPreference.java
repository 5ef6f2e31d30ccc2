/*
 * A checkbox preference drawn with a custom layout. It shows the preference's title and summary,
 * plus a button that subscribes or unsubscribes. Each bind reads the stored boolean for the
 * preference key into the status flag. A click on the button flips that flag, writes it back under
 * the same key, repaints the button and then notifies the change listener. The button's look comes
 * only from the status flag.
 */
package com.talvetor.xhafe.earthquakepro.impl.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.button.MaterialButton;

public class NotificationChannelPreference extends CheckBoxPreference {

    /**
     * Kept so the button's strings and colours can be resolved after construction.
     */
    private final Context context;
    /**
     * Mirrors the stored value for getKey(). It is refreshed on every bind, so it is only current
     * for the most recently bound view.
     */
    private boolean status = false;
    private MaterialButton button;

    public NotificationChannelPreference(Context context) {
        super(context);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    public NotificationChannelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    public NotificationChannelPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    public NotificationChannelPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setLayoutResource(R.layout.layout_preference_alert_channel);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(getTitle());
        ((TextView) holder.itemView.findViewById(R.id.summary)).setText(getSummary());

        // A missing key reads as false, so the button starts in the unsubscribed state.
        status = getSharedPreferences().getBoolean(getKey(), false);

        // The button is replaced on each bind because recycled views can hand a different holder
        // to this preference.
        button = holder.itemView.findViewById(R.id.statusButtonView);

        button.setOnClickListener(view -> {
            status = !status;
            // apply() writes asynchronously. The in-memory flag, not the stored value, drives the
            // repaint that follows.
            getSharedPreferences().edit().putBoolean(getKey(), status).apply();

            updateButtonView();
            // Runs after the value has already been persisted and the button repainted.
            callChangeListener(status);
        });

        updateButtonView();
    }

    /**
     * Subscribed shows green with white text, and unsubscribed shows gray with black text. It must
     * run after onBindViewHolder, because the button is null until then.
     */
    private void updateButtonView() {
        if (status) {
            button.setText(context.getString(R.string.subscribed));
            button.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
            button.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            button.setText(context.getString(R.string.subscribe));
            button.setBackgroundColor(ContextCompat.getColor(context,R.color.gray));
            button.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }
    }

}
