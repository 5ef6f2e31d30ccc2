/*
 * Shows the interface settings from R.xml.pref_interface, then in onCreateView binds three
 * summaries, restarts the main screen when night mode changes, and sets ranges and defaults for
 * the zoom, marker size and results limit sliders before the list view is built.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.MainActivity;
import com.talvetor.xhafe.earthquakepro.activities.SettingsActivity;
import com.talvetor.xhafe.earthquakepro.preferences.ImageSeekBarPreference;
import com.talvetor.xhafe.earthquakepro.preferences.SeekBarPreference;

public class InterfacePreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is forwarded so a nested screen can be shown from the same resource.
        setPreferencesFromResource(R.xml.pref_interface, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bind the summaries of Preferences to their values.
        // When their values change, their summaries are updated
        // to reflect the new value.
        Preference distanceUnitsPref = findPreference(getString(R.string.units_distance));
        // findPreference works here before super.onCreateView because onCreatePreferences already
        // ran during onCreate.
        SettingsActivity.bindPreferenceSummaryToValue(distanceUnitsPref);

        Preference timeFormatPref = findPreference(getString(R.string.time_format_key));
        SettingsActivity.bindPreferenceSummaryToValue(timeFormatPref);

        Preference dateFormatPref = findPreference(getString(R.string.date_format_key));
        SettingsActivity.bindPreferenceSummaryToValue(dateFormatPref);

        // Preference for night mode
        CheckBoxPreference nightMode = findPreference(getString(R.string.night_mode_key));
        if (nightMode != null) {
            // Returning true lets the new checkbox value be stored before the restart; with no
            // activity there is nothing to restart.
            nightMode.setOnPreferenceChangeListener((preference, newValue) -> {
                Activity activity = getActivity();
                if (activity != null) {
                    // Restart the main activity to apply the new theme
                    final Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setAction("com.talvetor.xhafe.earthquakepro.INTENT_UPDATE_THEME");
                    // The current activity is closed and a fresh MainActivity is started with the
                    // update-theme action.
                    activity.finish();
                    startActivity(intent);
                }
                return true;
            });
        }

        // Preference for the zoom in level
        ImageSeekBarPreference zoomInLevel = findPreference(getString(R.string.zoom_in_level_key));
        // Zoom-in runs 8 to 16 with default 12 and zoom-out runs 0 to 8 with default 4, so the two
        // ranges meet only at 8.
        zoomInLevel.setMin(8);
        zoomInLevel.setMax(16);
        zoomInLevel.setDefault(12);

        // Preference for the zoom out level
        ImageSeekBarPreference zoomOutLevel = findPreference(getString(R.string.zoom_out_level_key));
        zoomOutLevel.setMin(0);
        zoomOutLevel.setMax(8);
        zoomOutLevel.setDefault(4);

        // Preference for the size of the globe markers
        SeekBarPreference markersSize = findPreference(getString(R.string.GLOBE_MARKER_SIZE));
        markersSize.setMax(90);
        markersSize.setMin(10);
        markersSize.setDefault(40);

        // Preference for the number of results
        SeekBarPreference resultsLimit = findPreference(getString(R.string.results_limit_key));
        // Whole numbers only, 10 to 1990, default 500.
        resultsLimit.setDecimal(false);
        resultsLimit.setMin(10);
        resultsLimit.setMax(1990);
        resultsLimit.setDefault(500);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
