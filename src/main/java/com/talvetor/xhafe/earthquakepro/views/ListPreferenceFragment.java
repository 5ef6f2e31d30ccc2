/*
 * Shows the list settings screen by inflating the pref_list preferences, rooted at the given key.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.R;

public class ListPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.pref_list, s);
    }
}
