/*
 * Inflates the units settings screen. Through SettingsActivity, it binds the summaries of the
 * distance unit, time format and date format preferences to their current values.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.SettingsActivity;

public class UnitsPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        setPreferencesFromResource(R.xml.pref_units, rootKey);

        // Any of these is null when the XML lacks that key, so each is bound only if found.
        Preference distance = findPreference(getString(R.string.units_distance));
        Preference time = findPreference(getString(R.string.time_format_key));
        Preference date = findPreference(getString(R.string.date_format_key));

        if (distance != null)
            SettingsActivity.bindPreferenceSummaryToValue(distance);

        if (time != null)
            SettingsActivity.bindPreferenceSummaryToValue(time);

        if (date != null)
            SettingsActivity.bindPreferenceSummaryToValue(date);
    }
}
