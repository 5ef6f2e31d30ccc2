/*
 * Builds the interface settings screen: once the XML is inflated, onCreateView binds three
 * summaries to their values, relaunches the list activity with a theme-update action when night
 * mode changes, and sets the ranges and defaults of the two map zoom bars and the globe marker bar
 * before the default view is created.
 */
package com.lanbelix.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.EarthquakeListActivity;
import com.lanbelix.R;

public class PreferenceInterfaceFragment extends PreferenceFragmentCompat {

    /**
     * @see PreferenceFragmentCompat#onCreatePreferences(Bundle, String)
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_interface, rootKey);
    }

    /**
     * @see PreferenceFragmentCompat#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bind summaries
        PreferenceActivity.bindPreferenceSummaryToValue(this.findPreference(getString(R.string.units_distance)));
        PreferenceActivity.bindPreferenceSummaryToValue(this.findPreference(getString(R.string.time_format_key)));
        PreferenceActivity.bindPreferenceSummaryToValue(this.findPreference(getString(R.string.date_format_key)));
        CheckBoxPreference nightModePreference = this.findPreference(getString(R.string.night_mode_key));
        // The listener returns true, so the new night-mode value is kept; the list activity is
        // started before this activity finishes, so a new list screen takes the place of the
        // settings screen.
        nightModePreference.setOnPreferenceChangeListener((objectPreference, newTheme) -> {
            Activity activity = getActivity();
            Intent intent = new Intent(getActivity(), EarthquakeListActivity.class);
            intent.setAction("com.lanbelix.INTENT_UPDATE_THEME");
            startActivity(intent);
            activity.finish();
            return true;
        });

        // Configure the seek bars
        PreferenceImageSeekBar zoomInSeekBar = this.findPreference(getString(R.string.zoom_in_level_key));
        // Zoom-in values run from 8 to 16: the seek bar gets max 16 - 8 = 8, and the default 12
        // sits at progress 4.
        zoomInSeekBar.setMin(8);
        zoomInSeekBar.setMax(16);
        zoomInSeekBar.setDefault(12);

        PreferenceImageSeekBar zoomOutSeekBar = this.findPreference(getString(R.string.zoom_out_level_key));
        // Zoom-out covers 0 to 8 with default 4, so the two zoom ranges meet at 8.
        zoomOutSeekBar.setMin(0);
        zoomOutSeekBar.setMax(8);
        zoomOutSeekBar.setDefault(4);

        PreferenceSeekBar globeMarkerSeekBar = this.findPreference(getString(R.string.GLOBE_MARKER_SIZE));
        globeMarkerSeekBar.setMax(90);
        globeMarkerSeekBar.setMin(10);
        globeMarkerSeekBar.setDefault(40);

        // The limits are set before super.onCreateView, because PreferenceImageSeekBar only reads
        // minValue and maxValue when a row is bound.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
