package com.talvetor.xhafe.earthquakepro.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.SettingsActivity;

/**
 * This fragment shows the behaviour preferences.
 */
public class BehaviourPreferenceFragment extends PreferenceFragmentCompat{
    /**
     * Loads the behaviour preferences and shows the stored nickname as its preference summary.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.pref_behaviour, rootKey);
        // Bind the nickname preference summary to its value.

        SettingsActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.KEY_NICKNAME)));
    }
}
