/*
 * Shows the graph settings screen by inflating its preference XML, with no listeners or bindings
 * added.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.lanbelix.R;

public class GraphPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.pref_graph, rootKey);
    }
}
