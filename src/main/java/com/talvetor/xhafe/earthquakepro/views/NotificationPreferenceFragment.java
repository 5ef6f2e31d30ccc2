/*
 * Shows the notification settings screen. On Android O and above it uses the channel layout and an
 * entry that opens the system channel settings. Tsunami and earthquake toggles reschedule their
 * alerts through NotificationService. The count field tracks whether earthquake alerts are on, and
 * setFilterStatus uses it to enable or disable the position filter and the magnitude threshold.
 * Ticking the position filter opens PlacesActivity for a result, and onActivityResult reads its
 * result code as the number of active places to set the checkbox.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.NotificationService;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;

public class NotificationPreferenceFragment extends PreferenceFragmentCompat {

    //region Constants
    private static final int REQUEST_CODE = 2;
    //endregion

    //region Local Variables
    private CheckBoxPreference filterByPosition;
    private SeekBarPreference seekBarPreference;
    /**
     * Only the earthquake alert toggle changes this value. It is rebuilt from that toggle's
     * checked state in onCreateView, then moved up or down on each change.
     */
    private int count = 0;
    //endregion

    //region Constructor
    public NotificationPreferenceFragment() {
    }
    //endregion

    //region Layout Methods
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Android O and above use a separate layout for notification channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setPreferencesFromResource(R.xml.pref_alert_channel, rootKey);
        } else {
            setPreferencesFromResource(R.xml.pref_alert, rootKey);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Preference preference = findPreference("CHANNELKEY");
            if (preference != null) {
                preference.setOnPreferenceClickListener(channelPreference -> {
                    // Opens the system settings for this app's fixed notification channel.
                    // Returning false leaves the preference's own value unchanged.
                    Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.CHANNEL_ID", "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_ID_NOTIFICATIONS");
                    Activity activity = getActivity();
                    if (activity != null)
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                    startActivity(intent);
                    return false;
                });
            }
        }

        setHasOptionsMenu(true);

        // Preference of Tsunami service.
        AlertChannelPreference alertTsunamiPreference =
                (AlertChannelPreference) findPreference(getString(R.string.ALERTSERVICETSUNAMI));
        if (alertTsunamiPreference != null) {
            alertTsunamiPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // Reschedules tsunami alerts on every change and accepts the new value.
                NotificationService.setTsunamiNotification(getActivity());
                return true;
            });
        }

        // Preference of Earthquake service.
        AlertChannelPreference alertEarthquakePreference =
                (AlertChannelPreference) findPreference(getString(R.string.alert_earthquake_key));
        if (alertEarthquakePreference != null) {
            alertEarthquakePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // The count is updated before setFilterStatus, so the filter and threshold follow
                // the toggle at once; returning true stores the new value.
                boolean isChecked = newValue.toString().equals("true");
                if (isChecked) {
                    count++;
                } else {
                    count--;
                }
                NotificationService.setEarthquakesNotification(getActivity());
                setFilterStatus();
                return true;
            });
        }

        // SeekBar of magnitude threshold.
        seekBarPreference = (SeekBarPreference) findPreference(getString(R.string.magthreshold_alert_key));
        if (seekBarPreference != null) {
            seekBarPreference.setSuffix("+");
        }

        // SeekBar of delta time.
        SeekBarPreference deltaTimePreference = (SeekBarPreference) findPreference(getString(R.string.deltatime_key));
        if (deltaTimePreference != null) {
            deltaTimePreference.setDecimal(false);
            deltaTimePreference.setMin(1);
            deltaTimePreference.setMax(23);
            deltaTimePreference.setDefault(3);
            deltaTimePreference.setPrefix("<");
            deltaTimePreference.setSuffix("h");
        }

        filterByPosition = (CheckBoxPreference) findPreference(getString(R.string.FILTERPOSITION));
        if (filterByPosition != null) {
            filterByPosition.setOnPreferenceChangeListener((preference, newValue) -> {

                Intent intent = new Intent(getActivity(), PlacesActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

                // Returning false stops the click from changing the checkbox; its state is set
                // later in onActivityResult.
                return false;
            });
        }

        // Reset on each view creation so the count reflects the saved toggle rather than earlier
        // changes.
        count = 0;
        if (alertEarthquakePreference != null && alertEarthquakePreference.isChecked()) {
            count++;
        }

        setFilterStatus();

        // While filtering by position is active, the magnitude threshold cannot be edited.
        if (SharedPreferenceManager.getInstance(getActivity()).isFilterByPositionEnabled()) {

            seekBarPreference.setEnabled(false);

        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // The result code is treated as a place count. A count of 0 unticks the filter and
            // re-enables the threshold. For example, 3 ticks the filter, disables the threshold
            // and shows a toast starting with "3".
            boolean isFilterActive = resultCode != 0;
            filterByPosition.setChecked(isFilterActive);
            seekBarPreference.setEnabled(resultCode == 0);
            Toast.makeText(getActivity(), resultCode + getString(R.string._x_places_active), Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Helper Methods
    private void setFilterStatus() {

        // With earthquake alerts on, the position filter can be changed, and the threshold is
        // editable only while the filter is unticked. With alerts off, both are disabled.
        if (count > 0) {
            seekBarPreference.setEnabled(!filterByPosition.isChecked());
            filterByPosition.setEnabled(true);
        } else {
            seekBarPreference.setEnabled(false);
            filterByPosition.setEnabled(false);
        }
    }
    //endregion

}
