/*
 * Builds the interface screen. It binds the summaries of the distance units, time format and date
 * format preferences, and sets the ranges and defaults of the zoom-in, zoom-out and globe marker
 * seek bars. It listens to both night-mode check boxes; a change to either one restarts the list
 * activity with a theme-update action and finishes this activity, so the screen is rebuilt under
 * the new theme.
 */
package com.lanbelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.common.widget.PreferenceImageSeekBar;
import com.lanbelix.common.widget.PreferenceSeekBar;

public class PreferenceInterfaceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_interface, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        PreferenceActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.units_distance)));
        PreferenceActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.time_format_key)));
        PreferenceActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.date_format_key)));

        CheckBoxPreference nightModeCheckBoxPreference = findPreference(getString(R.string.night_mode_key));
        nightModeCheckBoxPreference.setOnPreferenceChangeListener(this);

        CheckBoxPreference autoNightModeCheckBoxPreference = findPreference(getString(R.string.auto_night_mode_key));
        // Auto night mode is offered only while manual night mode is off; each change restarts the
        // screen, which works out this state again.
        autoNightModeCheckBoxPreference.setEnabled(!nightModeCheckBoxPreference.isChecked());
        autoNightModeCheckBoxPreference.setOnPreferenceChangeListener(this);

        PreferenceImageSeekBar zoomInSeekBarPreference = findPreference(getString(R.string.zoom_in_level_key));
        // Zoom-in spans 8 to 16 and zoom-out spans 0 to 8, so the two ranges meet at level 8.
        zoomInSeekBarPreference.setMin(8);
        zoomInSeekBarPreference.setMax(16);
        zoomInSeekBarPreference.setDefault(12);

        PreferenceImageSeekBar zoomOutSeekBarPreference = findPreference(getString(R.string.zoom_out_level_key));
        zoomOutSeekBarPreference.setMin(0);
        zoomOutSeekBarPreference.setMax(8);
        zoomOutSeekBarPreference.setDefault(4);

        PreferenceSeekBar globeMarkerSizeSeekBarPreference = findPreference(getString(R.string.GLOBE_MARKER_SIZE));
        globeMarkerSizeSeekBarPreference.setMax(90);
        globeMarkerSizeSeekBarPreference.setMin(10);
        globeMarkerSizeSeekBarPreference.setDefault(40);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = getActivity();
        Intent restart = new Intent(getActivity(), EarthquakeListActivity.class); //(Update Theme)
        restart.setAction("com.talvetor.appmaker.earthquake.INTENT_UPDATE_THEME");
        startActivity(restart);
        activity.finish();
        return true;
    }
}
