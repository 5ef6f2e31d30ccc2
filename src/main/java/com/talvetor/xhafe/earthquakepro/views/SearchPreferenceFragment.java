/*
 * Fills this preference screen from the pref_search XML resource.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.R;

public class SearchPreferenceFragment extends PreferenceFragmentCompat{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_search, rootKey);
    }
}
