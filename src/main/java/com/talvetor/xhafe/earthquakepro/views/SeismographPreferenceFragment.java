/*
 * Fills this preference screen from the pref_seismograph XML resource.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.R;

public class SeismographPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_seismograph, rootKey);
    }
}
