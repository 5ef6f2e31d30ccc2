/*
 * Interface settings screen. It binds the summaries of the unit, time-format and date-format
 * entries to their values, and configures the zoom and marker-size sliders. It also listens to the
 * two night-mode checkboxes. A change to either checkbox starts the earthquake list activity with
 * a theme-update action and finishes the current activity. The listener returns true, so the new
 * value is saved.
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

import com.lanbelix.common.widget.PreferenceMapSeekBar;
import com.lanbelix.common.widget.PreferenceSeekBar;

public final class PreferenceScreenFragmentInterface extends PreferenceScreenFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_screen_preference_interface, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Preference p1 = findPreference(getString(R.string.units_distance));
        bindPreferenceSummaryToValue(p1);
        p1 = findPreference(getString(R.string.time_format_key));
        bindPreferenceSummaryToValue(p1);
        p1 = findPreference(getString(R.string.date_format_key));
        bindPreferenceSummaryToValue(p1);
        CheckBoxPreference cbp = (CheckBoxPreference) findPreference(getString(R.string.night_mode_key));
        cbp.setOnPreferenceChangeListener(this);
        // Automatic night mode is available only when night mode is off.
        CheckBoxPreference autoCbp = (CheckBoxPreference) findPreference(getString(R.string.auto_night_mode_key));
        // The enabled state is set only here from the night-mode box, not in the change listener.
        autoCbp.setEnabled(!cbp.isChecked());
        autoCbp.setOnPreferenceChangeListener(this);
        // The zoom-in range 8 to 13 and the zoom-out range 0 to 8 share only the value 8.
        PreferenceMapSeekBar preferenceMapSeekBarInZoom = (PreferenceMapSeekBar) findPreference(getString(R.string.zoom_in_level_key));
        preferenceMapSeekBarInZoom.setMin(8);
        preferenceMapSeekBarInZoom.setMax(13);
        preferenceMapSeekBarInZoom.setDefault(12);
        PreferenceMapSeekBar preferenceMapSeekBarOutZoom = (PreferenceMapSeekBar) findPreference(getString(R.string.zoom_out_level_key));
        preferenceMapSeekBarOutZoom.setMin(0);
        preferenceMapSeekBarOutZoom.setMax(8);
        preferenceMapSeekBarOutZoom.setDefault(4);
        PreferenceSeekBar pSeekBar = (PreferenceSeekBar) findPreference(getString(R.string.GLOBE_MARKER_SIZE));
        pSeekBar.setMax(90);
        pSeekBar.setMin(10);
        pSeekBar.setDefault(40);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = getActivity();

        // Restart the main activity to apply the new theme.
        Intent mainActivityIntent = new Intent(activity, EarthquakeListActivity.class);
        mainActivityIntent.setAction("com.example.seismo.earthquake.INTENT_UPDATE_THEME");
        startActivity(mainActivityIntent);
        // finish removes this activity, so it is not left behind the restarted list activity.
        activity.finish();
        return true;
    }
}
