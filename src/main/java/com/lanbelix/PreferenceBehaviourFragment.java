/*
 * Loads the behaviour preference screen and passes the nickname preference to
 * PreferenceActivity.bindPreferenceSummaryToValue.
 */
package com.lanbelix;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class PreferenceBehaviourFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_behaviour, rootKey);
        Preference preference = findPreference(getString(R.string.KEY_NICKNAME));
        PreferenceActivity.bindPreferenceSummaryToValue(preference);
    }
}
