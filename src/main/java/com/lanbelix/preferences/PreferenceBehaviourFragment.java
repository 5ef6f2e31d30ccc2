/*
 * Builds the behaviour settings screen from its XML resource and makes the nickname preference's
 * summary follow its stored value.
 */
package com.lanbelix.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.R;

public class PreferenceBehaviourFragment extends PreferenceFragmentCompat {

    /**
     * @see PreferenceFragmentCompat#onCreatePreferences(Bundle, String)
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // The XML must be inflated first, because findPreference below only finds preferences this
        // call has added.
        setPreferencesFromResource(R.xml.pref_behaviour, s);

        // Bind preferences summary to value
        PreferenceActivity.bindPreferenceSummaryToValue(this.findPreference(getString(R.string.KEY_NICKNAME)));
    }

}
