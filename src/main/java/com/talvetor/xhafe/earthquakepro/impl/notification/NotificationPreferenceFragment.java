/*
 * Builds the notification settings screen and ties its controls to topic subscriptions and
 * notification channels in NotificationService. onCreatePreferences loads a preference XML that
 * depends on the Android version. onCreateView then finds each preference, attaches listeners and
 * sets the enabled state of the filter controls from the earthquake switch and the stored region
 * filter. The region checkbox is never set directly by a tap. It launches
 * NotificationPlaceActivity, and onActivityResult applies the outcome.
 */
package com.talvetor.xhafe.earthquakepro.impl.notification;

import android.annotation.TargetApi;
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

import com.almeto.common.impl.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.preference.PreferenceSeekBar;

public class NotificationPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Found by key in onCreateView and left null if the loaded XML lacks that key;
     * setFilterStatusView and onActivityResult then toggle their enabled state.
     */
    private PreferenceSeekBar preferenceSeekBar, deltaDelayPreference;
    private CheckBoxPreference filterByPosition;
    /**
     * Is 1 when earthquake alerts are checked and 0 otherwise. onCreateView rebuilds it from
     * isChecked, and the earthquake listener moves it by one; setFilterStatusView treats any value
     * above zero as "alerts on".
     */
    private int count = 0;
    /**
     * Matches the result of NotificationPlaceActivity to this fragment in onActivityResult.
     */
    private static final int REQUEST_CODE = 2;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // From Android 8.0 (API 26) notifications go through channels, so that XML includes the
        // entries that open each channel's system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setPreferencesFromResource(R.xml.pref_notifications_channel, rootKey);
        } else {
            setPreferencesFromResource(R.xml.pref_notifications, rootKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        //TSUNAMIS NOTIFICATION STATE
        NotificationChannelPreference tsunamiPreference = (NotificationChannelPreference) findPreference(getString(R.string.ALERTSERVICETSUNAMI));

        if (tsunamiPreference != null) {
            // newValue is compared as the string "true", so any other value unsubscribes. The
            // channel is created again so it exists before any alert arrives.
            tsunamiPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                NotificationService.setTsunamiNotification(newValue.toString().equals("true"));
                NotificationService.createChannel(getContext(), NotificationService.CHANNEL_ID_TSUNAMIS);
                return true;
            });
        }

        //EARTHQUAKES NOTIFICATION STATE
        NotificationChannelPreference notificationPreference = (NotificationChannelPreference) findPreference(getString(R.string.alert_earthquake_key));
        if (notificationPreference != null) {

            // The subscription changes before setFilterStatusView runs, and count is updated first
            // so the dependent controls follow the new switch state.
            notificationPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue.toString().equals("true")) {
                    NotificationService.setEarthquakesNotification(getContext(), true);
                    count++;
                } else {
                    NotificationService.setEarthquakesNotification(getContext(), false);
                    count--;
                }
                setFilterStatusView();
                NotificationService.createChannel(getContext(), NotificationService.CHANNEL_ID_EARTHQUAKES);
                return true;
            });
        }

        //OPEN SETTINGS PAGE FOR EACH INDIVIDUAL NOTIFICATION CHANNEL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Preference channelEarthquakes = findPreference("CHANNELKEYEARTHQUAKES");
            if (channelEarthquakes != null) {
                // The channel is created before its settings page opens so that the system page
                // has an existing channel to show. Returning false marks the click as not handled.
                channelEarthquakes.setOnPreferenceClickListener(preference -> {
                    NotificationService.createChannel(getContext(), NotificationService.CHANNEL_ID_EARTHQUAKES);
                    openPreference(NotificationService.CHANNEL_ID_EARTHQUAKES);
                    return false;
                });
            }

            Preference channelTsunami = findPreference("CHANNELKEYTSUNAMIS");
            if (channelTsunami != null) {
                channelTsunami.setOnPreferenceClickListener(preference -> {
                    NotificationService.createChannel(getContext(), NotificationService.CHANNEL_ID_TSUNAMIS);
                    openPreference(NotificationService.CHANNEL_ID_TSUNAMIS);
                    return false;
                });
            }
        }

        //MAGNITUDE SEEK BAR
        preferenceSeekBar = (PreferenceSeekBar) findPreference(getString(R.string.magthreshold_alert_key));
        if (preferenceSeekBar != null) {
            preferenceSeekBar.setSuffix("+");
        }

        //TIME DELAY FROM NOTIFICATION RECEIVED TO NOW
        deltaDelayPreference = (PreferenceSeekBar) findPreference(getString(R.string.deltatime_key));
        if (deltaDelayPreference != null) {
            // Whole numbers from 1 to 23 with default 3, shown with a "<" prefix and an "h"
            // suffix.
            deltaDelayPreference.setDecimal(false);
            deltaDelayPreference.setMin(1);
            deltaDelayPreference.setMax(23);
            deltaDelayPreference.setDefault(3);
            deltaDelayPreference.setPrefix("<");
            deltaDelayPreference.setSuffix("h");
        }

        //FILTER BY REGION
        filterByPosition = (CheckBoxPreference) findPreference(getString(R.string.FILTERPOSITION));
        if (filterByPosition != null) {
            // Returns false, so a tap does not change the checkbox or save its value. The place
            // picker opens instead, and onActivityResult sets the checked state.
            filterByPosition.setOnPreferenceChangeListener((preference, newValue) -> {
                startActivityForResult(new Intent(getActivity(), NotificationPlaceActivity.class), REQUEST_CODE);
                return false;
            });
        }

        // Rebuilt from the switch's stored state each time the view is created, so earlier
        // listener changes are not counted twice.
        count = 0;
        if (notificationPreference != null) {
            if (notificationPreference.isChecked()) {
                count++;
            }
        }

        setFilterStatusView();

        // With the region filter on, per-place magnitudes are used instead of the global
        // threshold, so the magnitude bar starts disabled.
        if (SharedPreferenceManager.getInstance(getActivity()).isFilterByPositionEnabled()) {
            preferenceSeekBar.setEnabled(false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A nonzero resultCode means the filter is on. For example, 2 checks the box, disables the
        // magnitude bar and shows "2" followed by the _x_places_active text. A result of 0
        // unchecks the box and enables the bar.
        if (requestCode == REQUEST_CODE) {
            filterByPosition.setChecked(resultCode != 0);
            preferenceSeekBar.setEnabled(resultCode == 0);
            Toast.makeText(getActivity(), String.format("%d%s", resultCode, getString(R.string._x_places_active)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches the filter controls based on count. The magnitude bar stays off while the region
     * filter is on.
     */
    private void setFilterStatusView() {
        // With count 1 the region checkbox and delay bar are enabled, and the magnitude bar is
        // enabled only while the region filter is unchecked. With count 0 all three are disabled.
        if (count > 0) {
            preferenceSeekBar.setEnabled(!filterByPosition.isChecked());
            filterByPosition.setEnabled(true);
            deltaDelayPreference.setEnabled(true);
        } else {
            preferenceSeekBar.setEnabled(false);
            filterByPosition.setEnabled(false);
            deltaDelayPreference.setEnabled(false);
        }
    }

    @TargetApi(26)
    private void openPreference(String id) {
        // Opens the system settings page for a single channel. The package extra is added only
        // while the fragment is attached to an activity.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, id);
        Activity activity = getActivity();
        if (activity != null)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        startActivity(intent);
    }
}
