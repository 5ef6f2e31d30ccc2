/*
 * Builds the notification settings screen and links its controls. The earthquake and tsunami
 * toggles ask NotificationService to update their topics and recreate their channels, and from
 * Android O on two more entries open each channel's system settings page. The count field tracks
 * whether earthquake alerts are on, and setFilterStatusView uses it to enable or disable the
 * magnitude slider, the delay slider and the position filter together. Tapping the position filter
 * does not change it directly: it launches NotificationLocationActivity, and onActivityResult sets
 * the checkbox from what that screen returns.
 */
package com.lanbelix.preferences;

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

import com.lanbelix.R;
import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.notifications.NotificationLocationActivity;
import com.lanbelix.notifications.NotificationService;

public class PreferenceNotificationFragment extends PreferenceFragmentCompat {
    /**
     * Matched in onActivityResult to recognise the result coming back from
     * NotificationLocationActivity.
     */
    protected final static int REQUEST_CODE = 2;

    protected CheckBoxPreference filterByPositionPreference;
    protected PreferenceSeekBar preferenceSeekBarPreference;
    protected PreferenceSeekBar deltaDelaySeekBarPreference;

    /**
     * Goes up by one when earthquake alerts are switched on and down by one when switched off, and
     * is seeded in onCreateView; any value above zero counts as enabled.
     */
    protected int count = 0;

    // androidx.preference.PreferenceFragmentCompat.

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Android O and later load a separate XML resource, and onCreateView looks up the two
        // channel entries only under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setPreferencesFromResource(R.xml.pref_notifications_channel, s);
        else
            setPreferencesFromResource(R.xml.pref_notifications, s);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The app's own SharedPreferences wrapper, used here only for the stored location filter
        // flag.
        SharedPreferences preferences = new SharedPreferences(getActivity());
        // The key must resolve to a PreferenceNotificationChannel in the loaded XML, because the
        // listener is attached without a null check.
        PreferenceNotificationChannel preference0 = findPreference(getString(R.string.ALERTSERVICETSUNAMI));
        preference0.setOnPreferenceChangeListener((preference, o) -> {
            // o is the Boolean passed by PreferenceNotificationChannel, so toString() yields
            // "true" or "false".
            NotificationService.onInitialiseTsunamiTopics(o.toString().equals("true"));
            NotificationService.onCreateNotificationChannel(getContext(), "com.lanbelix.notification.CHANNEL_TSUNAMIS");
            return true;
        });

        PreferenceNotificationChannel preference1 = findPreference(getString(R.string.alert_earthquake_key));
        preference1.setOnPreferenceChangeListener((preference, o) -> {
            // Example: starting unchecked, count is 0; switching on makes it 1 and enables the
            // dependent controls, and switching off brings it back to 0 and disables them.
            if (o.toString().equals("true")) {
                NotificationService.onInitialiseEarthquakeTopics(getContext(), true);
                count++;
            } else {
                NotificationService.onInitialiseEarthquakeTopics(getContext(), false);
                count--;
            }
            // Re-evaluated right after count changes, so the dependent controls follow the toggle
            // at once.
            setFilterStatusView();
            NotificationService.onCreateNotificationChannel(getContext(), "com.lanbelix.notification.CHANNEL_EARTHQUAKES");
            return true;
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Preference earthquakesChannelPreference = findPreference("CHANNELKEYEARTHQUAKES");
            // Creates the channel before opening its system settings page; returning false leaves
            // the click unconsumed.
            earthquakesChannelPreference.setOnPreferenceClickListener(preference -> {
                NotificationService.onCreateNotificationChannel(getContext(), "com.lanbelix.notification.CHANNEL_EARTHQUAKES");
                openPreference("com.lanbelix.notification.CHANNEL_EARTHQUAKES");
                return false;
            });

            Preference tsunamisChannelPreference = findPreference("CHANNELKEYTSUNAMIS");
            tsunamisChannelPreference.setOnPreferenceClickListener(preference -> {
                NotificationService.onCreateNotificationChannel(getContext(), "com.lanbelix.notification.CHANNEL_TSUNAMIS");
                openPreference("com.lanbelix.notification.CHANNEL_TSUNAMIS");
                return false;
            });
        }

        preferenceSeekBarPreference = findPreference(getString(R.string.magthreshold_alert_key));
        // The suffix appears after the formatted magnitude, as in 4.5+.
        preferenceSeekBarPreference.setSuffix("+");

        deltaDelaySeekBarPreference = findPreference(getString(R.string.deltatime_key));
        deltaDelaySeekBarPreference.setDecimal(false);
        // setMin comes before setDefault because setDefault subtracts minValue once the slider is
        // bound; this slider then works in whole hours from 1 with a default of 3, shown as "<3h".
        deltaDelaySeekBarPreference.setMin(1);
        deltaDelaySeekBarPreference.setMax(23);
        deltaDelaySeekBarPreference.setDefault(3);
        deltaDelaySeekBarPreference.setPrefix("<");
        deltaDelaySeekBarPreference.setSuffix("h");

        filterByPositionPreference = findPreference(getString(R.string.FILTERPOSITION));
        // Returning false rejects the checkbox change, so the checked state is set only in
        // onActivityResult after the location screen returns.
        filterByPositionPreference.setOnPreferenceChangeListener((preference, o) -> {
            Intent intent = new Intent(getActivity(), NotificationLocationActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
            return false;
        });

        // Seeds count from the stored earthquake state, so the first setFilterStatusView call
        // matches it.
        if(preference1 != null && preference1.isChecked()) count++;
        setFilterStatusView();
        // Also applies the stored location filter setting to the magnitude slider.
        if (preferences.isFilterByLocationEnabled()) preferenceSeekBarPreference.setEnabled(false);

        // findPreference works above, before this call, because PreferenceFragmentCompat builds
        // the preference hierarchy in onCreate.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // The result code is the number of active places; zero turns the position filter off.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE) {
            // Example: a result of 2 checks the filter, disables the magnitude slider and shows
            // "2" followed by the places string. A cancelled activity also returns 0
            // (RESULT_CANCELED), so backing out has the same effect as zero places.
            filterByPositionPreference.setChecked(resultCode != 0);
            preferenceSeekBarPreference.setEnabled(resultCode == 0);
            String msg = String.format("%d%s", resultCode, getString(R.string._x_places_active));
            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    // Auxiliary methods.

    protected void setFilterStatusView() {
        // With earthquake alerts on, the magnitude slider is enabled only while the position
        // filter is unchecked; with them off, all three controls are disabled.
        if(count > 0) {
            preferenceSeekBarPreference.setEnabled(!filterByPositionPreference.isChecked());
            filterByPositionPreference.setEnabled(true);
            deltaDelaySeekBarPreference.setEnabled(true);
        } else {
            preferenceSeekBarPreference.setEnabled(false);
            filterByPositionPreference.setEnabled(false);
            deltaDelaySeekBarPreference.setEnabled(false);
        }
    }

    /**
     * Opens the system page for one of this app's notification channels, chosen by channel id and
     * package name. ACTION_CHANNEL_NOTIFICATION_SETTINGS exists from Android O on, and only the
     * O-only listeners call this.
     */
    protected void openPreference(String id) {
        Activity activity = getActivity();
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, id);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        startActivity(intent);
    }
}
