/*
 * Settings screen for alert notifications, loading a channel-aware XML from Android 8 on. Its
 * listeners pass alert toggles to NotificationService, create notification channels and open the
 * system channel settings. `count` records whether earthquake alerts are on, and
 * setFilterStatusView uses it to enable or disable the magnitude threshold, position filter and
 * delay preferences. The position filter is never toggled directly: a tap opens PlacesActivity,
 * and the returned result code, treated as the number of active places, sets the checkbox in
 * onActivityResult.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.almeto.common.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.PlacesActivity;
import com.talvetor.xhafe.earthquakepro.preferences.AlertChannelPreference;
import com.talvetor.xhafe.earthquakepro.preferences.SeekBarPreference;
import com.talvetor.xhafe.earthquakepro.services.NotificationService;

public class NotificationPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * 1 when earthquake alerts are on and 0 when off; the listener moves it by one per toggle.
     */
    private int count = 0;
    private SeekBarPreference seekBarPreference;
    private SeekBarPreference deltaDelayPreference;
    private CheckBoxPreference filterByPosition;
    /**
     * Matches the PlacesActivity result in onActivityResult.
     */
    private static final int REQUEST_CODE = 2;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Notification channels exist from Android 8 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setPreferencesFromResource(R.xml.pref_notifications_channel, rootKey);
        else
            setPreferencesFromResource(R.xml.pref_notifications, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The preferences already exist here because PreferenceFragmentCompat runs
        // onCreatePreferences during onCreate, before onCreateView.
        AlertChannelPreference tSUNAMIES = findPreference(getString(R.string.ALERTSERVICETSUNAMI));
        if (tSUNAMIES != null) tSUNAMIES.setOnPreferenceChangeListener((preference, newValue) -> {
            // newValue is compared as text, so only a value printing as "true" enables tsunami
            // alerts.
            NotificationService.setTsunamiNotification(newValue.toString().equals("true"));
            NotificationService.createChannel(getContext(), "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_TSUNAMIS");
            return true;
        });

        AlertChannelPreference eartquakes = findPreference(getString(R.string.alert_earthquake_key));
        if (eartquakes != null) eartquakes.setOnPreferenceChangeListener((preference, newValue) -> {

            // Updates `count` before setFilterStatusView so the dependent preferences follow the
            // new state.
            if (newValue.toString().equals("true")) {
                NotificationService.setEarthquakesNotification(getContext(), true);
                count++;
            } else {
                NotificationService.setEarthquakesNotification(getContext(), false);
                count--;
            }

            setFilterStatusView();

            NotificationService.createChannel(getContext(), "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_EARTHQUAKES");
            return true;
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Preference eqchannel = findPreference("CHANNELKEYEARTHQUAKES");
            if (eqchannel != null) {
                // Creates the channel first so the system settings page has a channel to show.
                eqchannel.setOnPreferenceClickListener(preference -> {
                    NotificationService.createChannel(getContext(), "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_EARTHQUAKES");
                    openPreference("com.talvetor.xhafe.earthquakepro.notification.CHANNEL_EARTHQUAKES");
                    return false;
                });
            }

            Preference tschannel = findPreference("CHANNELKEYTSUNAMIS");
            if (tschannel != null) {
                tschannel.setOnPreferenceClickListener(preference -> {
                    NotificationService.createChannel(getContext(), "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_TSUNAMIS");
                    openPreference("com.talvetor.xhafe.earthquakepro.notification.CHANNEL_TSUNAMIS");
                    return false;
                });
            }
        }

        seekBarPreference = findPreference(getString(R.string.magthreshold_alert_key));
        if (seekBarPreference != null) seekBarPreference.setSuffix("+");

        deltaDelayPreference = findPreference(getString(R.string.deltatime_key));
        if (deltaDelayPreference != null) {
            deltaDelayPreference.setDecimal(false);
            // Whole hours from 1 to 23, default 3, shown as "<3h".
            deltaDelayPreference.setMin(1);
            deltaDelayPreference.setMax(23);
            deltaDelayPreference.setDefault(3);
            deltaDelayPreference.setPrefix("<");
            deltaDelayPreference.setSuffix("h");
        }

        filterByPosition = findPreference(getString(R.string.FILTERPOSITION));
        if (filterByPosition != null) {
            // Returning false rejects the direct change. The checkbox is set only after
            // PlacesActivity returns.
            filterByPosition.setOnPreferenceChangeListener((preference, newValue) -> {
                Intent intent = new Intent(getActivity(), PlacesActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                return false;
            });
        }

        // Starts `count` from the stored earthquake toggle so the first setFilterStatusView call
        // matches saved settings.
        count = (eartquakes != null && eartquakes.isChecked()) ? 1 : 0;

        setFilterStatusView();

        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(getActivity());
        // Runs after setFilterStatusView and overrides it: the magnitude threshold is disabled
        // while filtering by position.
        if (sharedPreferenceManager.isFilterByPositionEnabled())
            seekBarPreference.setEnabled(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A nonzero result code, e.g. 3 places, checks the filter and disables the threshold;
            // 0 does the opposite. The toast shows the number followed by the string.
            filterByPosition.setChecked(resultCode != 0);
            seekBarPreference.setEnabled(resultCode == 0);

            Toast.makeText(getActivity(), String.format("%d%s", resultCode, getString(R.string._x_places_active)), Toast.LENGTH_LONG).show();
        }
    }

    private void setFilterStatusView() {
        // With alerts on, the threshold is enabled only while the position filter is unchecked;
        // with alerts off, all three are disabled.
        if (count > 0) {
            seekBarPreference.setEnabled(!filterByPosition.isChecked());
            filterByPosition.setEnabled(true);
            deltaDelayPreference.setEnabled(true);
        } else {
            seekBarPreference.setEnabled(false);
            filterByPosition.setEnabled(false);
            deltaDelayPreference.setEnabled(false);
        }
    }

    /**
     * Opens the system settings page for one channel; the package extra tells the system which app
     * owns it.
     */
    private void openPreference(String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);

        Activity activity = getActivity();
        if (activity != null)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());

        startActivity(intent);
    }
}
