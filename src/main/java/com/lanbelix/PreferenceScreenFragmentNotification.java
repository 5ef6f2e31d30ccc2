/*
 * Notification settings screen. It loads the channel-aware XML on Android O and later. It wires
 * the tsunami and earthquake alert toggles to NotificationSubscriber and makes sure their
 * notification channels exist. On O and later, two entries open the system settings of a channel.
 * A count of enabled earthquake alerts controls whether the magnitude threshold, position filter
 * and time-window slider are enabled, and an active location filter disables the threshold.
 * Checking the position filter opens a location picker instead of changing the box, and the
 * picker's result code then sets the box and the threshold.
 */
package com.lanbelix;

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

import com.lanbelix.common.core.App;
import com.lanbelix.common.widget.PreferenceNotificationChannel;
import com.lanbelix.common.widget.PreferenceSeekBar;

public final class PreferenceScreenFragmentNotification extends PreferenceScreenFragment {

    private static final int REQUEST_CODE = 2;
    /**
     * These fields are assigned in onCreateView and later used by the listeners and
     * onActivityResult, so those callbacks rely on onCreateView having run first.
     */
    private PreferenceSeekBar preferenceSeekBarPreference;
    private PreferenceSeekBar deltaDelaySeekBarPreference;
    private CheckBoxPreference filterByPositionPreference;
    // Number of enabled alerts that use the filters.
    private int count = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setPreferencesFromResource(R.xml.fragment_screen_preference_notifications_channel, rootKey);
        } else {
            setPreferencesFromResource(R.xml.fragment_screen_preference_notifications, rootKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        App app = App.getInstance(getActivity());

        PreferenceNotificationChannel tsunami = (PreferenceNotificationChannel) findPreference(getString(R.string.ALERTSERVICETSUNAMI));
        tsunami.setOnPreferenceChangeListener((preference, newValue) -> {
            // Comparing toString with "true" means a Boolean true counts as checked and any other
            // value counts as off.
            boolean isChecked = newValue.toString().equals("true");
            NotificationSubscriber.setTsunami(isChecked);
            NotificationChannelFactory.create("com.example.seismo.earthquakepro.CHANNEL_TSUNAMIS", getContext());
            return true;
        });
        PreferenceNotificationChannel earthquake = (PreferenceNotificationChannel) findPreference(getString(R.string.alert_earthquake_key));
        earthquake.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isChecked = newValue.toString().equals("true");
            if (isChecked) {
                NotificationSubscriber.setEarthquake(getContext(), true);
                // The count goes up or down with each flip, so turning the alert on and then off
                // returns it to its starting value.
                count++;
            } else {
                NotificationSubscriber.setEarthquake(getContext(), false);
                count--;
            }
            setFilterStatusView();
            // This runs after setFilterStatusView, which may have enabled the threshold; an active
            // location filter turns it off again, so the order matters.
            if (app.hasFilterByLocation()) {
                preferenceSeekBarPreference.setEnabled(false);
            }
            NotificationChannelFactory.create("com.example.seismo.earthquakepro.CHANNEL_EARTHQUAKES", getContext());
            return true;
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findPreference("CHANNELKEYEARTHQUAKES").setOnPreferenceClickListener(preference -> {
                // Creating the channel before opening its settings makes sure the channel id
                // passed to the settings page exists.
                NotificationChannelFactory.create("com.example.seismo.earthquakepro.CHANNEL_EARTHQUAKES", getContext());
                openPreference("com.example.seismo.earthquakepro.CHANNEL_EARTHQUAKES");
                // Returning false leaves the click unhandled, so the preference's own click
                // handling may also run.
                return false;
            });
            findPreference("CHANNELKEYTSUNAMIS").setOnPreferenceClickListener(preference -> {
                NotificationChannelFactory.create("com.example.seismo.earthquakepro.CHANNEL_TSUNAMIS", getContext());
                openPreference("com.example.seismo.earthquakepro.CHANNEL_TSUNAMIS");
                return false;
            });
        }
        preferenceSeekBarPreference = (PreferenceSeekBar) findPreference(getString(R.string.magthreshold_alert_key));
        preferenceSeekBarPreference.setSuffix("+");
        deltaDelaySeekBarPreference = (PreferenceSeekBar) findPreference(getString(R.string.deltatime_key));
        deltaDelaySeekBarPreference.setDecimal(false);
        deltaDelaySeekBarPreference.setMin(1);
        deltaDelaySeekBarPreference.setMax(23);
        deltaDelaySeekBarPreference.setDefault(3);
        deltaDelaySeekBarPreference.setPrefix("<");
        deltaDelaySeekBarPreference.setSuffix("h");
        filterByPositionPreference = (CheckBoxPreference) findPreference(getString(R.string.FILTERPOSITION));
        filterByPositionPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            Intent intent = new Intent(getActivity(), NotificationLocationActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
            // Returning false rejects the checkbox change. The box is set later from the picker's
            // result in onActivityResult.
            return false;
        });
        // The count is rebuilt from the saved state of the earthquake box each time the view is
        // created.
        count = 0;
        if (earthquake != null && earthquake.isChecked()) {
            count++;
        }
        setFilterStatusView();
        if (app.hasFilterByLocation()) {
            preferenceSeekBarPreference.setEnabled(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code holds the number of active places.
        if (requestCode == REQUEST_CODE) {
            // For example, result 3 checks the box, disables the threshold and shows a toast
            // starting with "3". Result 0 unchecks the box and enables the threshold.
            filterByPositionPreference.setChecked(resultCode != 0);
            preferenceSeekBarPreference.setEnabled(resultCode == 0);
            String message = String.format("%s%s", resultCode, getString(R.string._x_places_active));
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * All three filter controls are enabled together only while the count is above zero.
     */
    private void setFilterStatusView() {
        if (count > 0) {
            preferenceSeekBarPreference.setEnabled(true);
            filterByPositionPreference.setEnabled(true);
            deltaDelaySeekBarPreference.setEnabled(true);
        } else {
            preferenceSeekBarPreference.setEnabled(false);
            filterByPositionPreference.setEnabled(false);
            deltaDelaySeekBarPreference.setEnabled(false);
        }
    }

    /**
     * The key is passed as the channel id. This settings action exists only on Android O and
     * later, and it is called only from the O branch.
     */
    private void openPreference(String prefKey) {
        Activity activity = getActivity();
        // Open the system settings of the notification channel.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, prefKey);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        startActivity(intent);
    }
}
