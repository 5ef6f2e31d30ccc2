/*
 * Loads the unit settings screen from XML and passes the distance, time format and date format
 * preferences to SettingsActivity.bindPreferenceSummaryToValue. Each preference is found by a key
 * from string resources, and any key missing from the XML is skipped.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;

public class UnitsPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before findPreference, which searches the hierarchy loaded here.
        setPreferencesFromResource(R.xml.pref_units, rootKey);

        Preference distance = findPreference(getString(R.string.units_distance));
        Preference timeFormat = findPreference(getString(R.string.time_format_key));
        Preference dateFormat = findPreference(getString(R.string.date_format_key));

        if (distance != null) {
            SettingsActivity.bindPreferenceSummaryToValue(distance);
        }

        if (timeFormat != null) {
            SettingsActivity.bindPreferenceSummaryToValue(timeFormat);
        }

        if (dateFormat != null) {
            SettingsActivity.bindPreferenceSummaryToValue(dateFormat);
        }
    }


}
