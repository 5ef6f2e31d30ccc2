package com.lanbelix;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * The base of the settings sections made by {@link PreferenceScreenFragmentFactory}.
 */
public abstract class PreferenceScreenFragment extends PreferenceFragmentCompat {

    /**
     * Shows the value of the preference as its summary, now and after every change. A list
     * preference shows the entry of its value.
     *
     * @param preference the preference to bind
     */
    protected void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(this::onUpdateSummary);

        Object value = PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getAll()
                .get(preference.getKey());

        onUpdateSummary(preference, value == null ? "" : value);
    }

    private boolean onUpdateSummary(Preference preference, Object value) {
        String string = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(string);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            preference.setSummary(string);
        }
        return true;
    }
}
