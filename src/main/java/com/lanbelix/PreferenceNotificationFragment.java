/*
 * Builds the notification screen, using the channel-based XML on Android O and later. The
 * earthquake and tsunami toggles pass their state to NotificationTopicCoordinator and create their
 * channels again; on O and later, two further entries open the system settings for each channel.
 * The earthquake toggle raises and lowers count, which drives setFilterStatusView. That method
 * enables or disables the magnitude threshold, position filter and delta-time controls together.
 * The position filter never changes directly: tapping it launches NotificationLocationActivity,
 * and onActivityResult sets the check box and the threshold from the result.
 */
package com.lanbelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.common.widget.PreferenceNotificationChannel;
import com.lanbelix.common.widget.PreferenceSeekBar;

public class PreferenceNotificationFragment extends PreferenceFragmentCompat {

    /**
     * Starts at 0. onCreateView adds 1 if earthquake alerts start checked, and each toggle adds or
     * subtracts 1, so a fresh fragment moves between 0 and 1 as alerts are switched.
     */
    protected int count = 0;
    /**
     * Marks the location activity's result so onActivityResult can recognise it.
     */
    protected static final int REQUEST_CODE = 2;
    protected CheckBoxPreference filterByPositionPreference;
    protected PreferenceSeekBar preferenceSeekBarPreference;
    protected PreferenceSeekBar deltaDelaySeekBarPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setPreferencesFromResource(R.xml.pref_notifications_channel, rootKey);
        }
        else {
            setPreferencesFromResource(R.xml.pref_notifications, rootKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        SharedPreferences sharedPreferences = new SharedPreferences(getActivity());
        PreferenceNotificationChannel preferenceNotificationChannelTsunmami = findPreference(getString(R.string.ALERTSERVICETSUNAMI));
        preferenceNotificationChannelTsunmami.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = newValue.toString();
            // The new value arrives as an Object; comparing its string form with "true" gives the
            // boolean flag.
            boolean isTsunamisEnabled = value.equals("true");
            NotificationTopicCoordinator.updateTsunamisState(isTsunamisEnabled);
            NotificationChannelFactory.create(getContext(), "com.talvetor.appmaker.earthquakepro.CHANNEL_TSUNAMIS");
            return true;
        });

        PreferenceNotificationChannel preferenceNotificationChannel = findPreference(getString(R.string.alert_earthquake_key));
        preferenceNotificationChannel.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = newValue.toString();
            boolean isEarthquakesNotifyOn = value.equals("true");
            if (isEarthquakesNotifyOn) {
                NotificationTopicCoordinator.updateEarthquakesState(getContext(),true);
                count++;
            }
            else {
                NotificationTopicCoordinator.updateEarthquakesState(getContext(),false);
                count--;
            }
            // Refreshes the dependent controls after count changes. For example, switching alerts
            // off takes count from 1 to 0, which disables all three controls.
            setFilterStatusView();
            NotificationChannelFactory.create(getContext(), "com.talvetor.appmaker.earthquakepro.CHANNEL_EARTHQUAKES");
            return true;
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // These entries are wired only on O and later, where the system channel settings page
            // they open exists.
            Preference openEarthquakeChannel = (Preference) findPreference("CHANNELKEYEARTHQUAKES");
            openEarthquakeChannel.setOnPreferenceClickListener((preference -> {
                NotificationChannelFactory.create(getContext(), "com.talvetor.appmaker.earthquakepro.CHANNEL_EARTHQUAKES");
                openPreference("com.talvetor.appmaker.earthquakepro.CHANNEL_EARTHQUAKES");
                // Returning false lets the preference's default click handling run as well.
                return false;
            }));

            Preference openTsunamisChannel = (Preference) findPreference("CHANNELKEYTSUNAMIS");
            openTsunamisChannel.setOnPreferenceClickListener((preference -> {
                NotificationChannelFactory.create(getContext(), "com.talvetor.appmaker.earthquakepro.CHANNEL_TSUNAMIS");
                openPreference("com.talvetor.appmaker.earthquakepro.CHANNEL_TSUNAMIS");
                return false;
            }));

        }

        preferenceSeekBarPreference = findPreference(getString(R.string.magthreshold_alert_key));
        preferenceSeekBarPreference.setSuffix("+");

        deltaDelaySeekBarPreference = findPreference(getString(R.string.deltatime_key));
        deltaDelaySeekBarPreference.setDecimal(false);
        deltaDelaySeekBarPreference.setMin(1);
        deltaDelaySeekBarPreference.setMax(23);
        deltaDelaySeekBarPreference.setDefault(3);
        deltaDelaySeekBarPreference.setPrefix("<");
        deltaDelaySeekBarPreference.setSuffix("h");

        filterByPositionPreference = findPreference(getString(R.string.FILTERPOSITION));
        filterByPositionPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Returning false rejects the change, so the box keeps its state until
            // onActivityResult sets it.
            startActivityForResult(new Intent(getActivity(), NotificationLocationActivity.class), REQUEST_CODE);
            return false;
        });

        // Seeds count from the saved earthquake toggle state before the first call to
        // setFilterStatusView.
        if (preferenceNotificationChannel != null) {
            if (preferenceNotificationChannel.isChecked()) count++;
        }

        setFilterStatusView();
        // This runs after setFilterStatusView so that an active location filter keeps the
        // threshold disabled even when count has enabled it.
        if (sharedPreferences.isFilterByLocationEnabled()) {
            preferenceSeekBarPreference.setEnabled(false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Any result other than cancelled counts as a location filter being set and disables
            // the magnitude threshold; cancelling clears the box and enables the threshold again.
            if (resultCode != Activity.RESULT_CANCELED) {
                filterByPositionPreference.setChecked(true);
                preferenceSeekBarPreference.setEnabled(false);
            }
            else {
                filterByPositionPreference.setChecked(false);
                preferenceSeekBarPreference.setEnabled(true);
            }
            // The numeric result code is placed in front of the string resource, so a resultCode
            // of 3 shows as "3" followed by that text.
            Toast.makeText(getActivity().getApplicationContext(), String.format("%s%s", resultCode, getString(R.string._x_places_active)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * All three controls share one state: a positive count enables them, and zero or a negative
     * count disables them.
     */
    protected void setFilterStatusView() {
        if (count > 0) {
            preferenceSeekBarPreference.setEnabled(true);
            filterByPositionPreference.setEnabled(true);
            deltaDelaySeekBarPreference.setEnabled(true);
        }
        else {
            preferenceSeekBarPreference.setEnabled(false);
            filterByPositionPreference.setEnabled(false);
            deltaDelaySeekBarPreference.setEnabled(false);
        }
    }

    /**
     * Opens the system settings page for one of this app's notification channels. Both callers
     * create the channel first, so the page has a channel to show.
     */
    protected void openPreference(String channel){
        Activity activity = getActivity();
        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channel);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        startActivity(intent);
    }
}
