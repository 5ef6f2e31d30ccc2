/*
 * Inflates the behaviour preference screen from XML, then has
 * PreferenceActivity.bindPreferenceSummaryToValue bind the nickname entry's summary to its value.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;

public class PreferenceBehaviourFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_behaviour, rootKey);
        PreferenceActivity.bindPreferenceSummaryToValue(findPreference(getString(R.string.KEY_NICKNAME)));
    }

}
