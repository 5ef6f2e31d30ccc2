/*
 * Interface settings screen. onCreatePreferences inflates the XML. onCreateView then binds
 * summaries for distance units and for time and date formats, and restarts into the earthquake
 * list when night mode changes. It also sets ranges and defaults on two map-zoom image seek bars
 * and two plain seek bars.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeActivity;

public class PreferenceInterfaceFragment extends PreferenceFragmentCompat {

    public PreferenceInterfaceFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_interface, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PreferenceActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.units_distance)));
        PreferenceActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.time_format_key)));
        PreferenceActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.date_format_key)));

        CheckBoxPreference nightMode = findPreference(getString(R.string.night_mode_key));
        if (nightMode != null) {
            nightMode.setOnPreferenceChangeListener((preference, newValue) -> {
                Activity activity = getActivity();
                // Finishes the current activity and starts ListEarthquakeActivity with the
                // theme-update action; without an attached activity, nothing restarts.
                if (activity != null) {
                    Intent intent = new Intent(getActivity(), ListEarthquakeActivity.class);
                    intent.setAction("com.talvetor.xhafe.earthquakepro.INTENT_UPDATE_THEME");
                    activity.finish();
                    startActivity(intent);
                }

                // Returning true lets the checkbox store its new value even when no restart
                // happened.
                return true;
            });
        }

        PreferenceImageSeekBar zoomInMaxLevel = findPreference(getString(R.string.zoom_in_level_key));
        zoomInMaxLevel.setMin(8);
        zoomInMaxLevel.setMax(16);
        // Zoom-in levels span 8..16 and zoom-out levels span 0..8, so the two ranges meet at level
        // 8.
        zoomInMaxLevel.setDefault(12);

        PreferenceImageSeekBar zoomOutMinLevel = findPreference(getString(R.string.zoom_out_level_key));
        zoomOutMinLevel.setMin(0);
        zoomOutMinLevel.setMax(8);
        zoomOutMinLevel.setDefault(4);

        PreferenceSeekBar sizeGlobe = findPreference(getString(R.string.GLOBE_MARKER_SIZE));
        sizeGlobe.setMax(90);
        sizeGlobe.setMin(10);
        // Decimal mode stays on, so stored values 10..100 show as tenths, from 1.0 to 10.0, and
        // the default 40 shows as 4.0.
        sizeGlobe.setDefault(40);

        PreferenceSeekBar seekBar = findPreference(getString(R.string.results_limit_key));
        seekBar.setDecimal(false);
        seekBar.setMin(10);
        seekBar.setMax(1990);
        // Whole-number mode. The bar spans progress 0..1990, and the minimum of 10 is added to it,
        // so stored limits run from 10 to 2000, with 500 as the default.
        seekBar.setDefault(500);

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
