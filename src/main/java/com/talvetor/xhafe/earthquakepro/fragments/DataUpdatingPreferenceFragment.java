/*
 * Builds the data and updating settings screen. The preference tree is inflated in
 * onCreatePreferences, which the framework runs before the view is made, so onCreateView can then
 * find and configure its entries. It sets the magnitude slider's range, binds the providers
 * summary to the chosen set, and opens StrategyActivity when the merge order entry is tapped.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.SettingsActivity;
import com.talvetor.xhafe.earthquakepro.activities.StrategyActivity;
import com.talvetor.xhafe.earthquakepro.preferences.SeekBarPreference;

public class DataUpdatingPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.pref_data_and_updating, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Each lookup is null-checked because findPreference returns null for a key absent from
        // the inflated XML.
        SeekBarPreference magnitude = (SeekBarPreference) findPreference(getString(R.string.magnitude_key));

        if (magnitude != null) {

            magnitude.setMin(0);
            magnitude.setMax(70);
            magnitude.setDefault(25);
            magnitude.setSuffix("+");
        }

        Preference providers = findPreference(getString(R.string.providers));

        if (providers != null)
            SettingsActivity.bindPreferenceSummaryToSet(providers);

        Preference mergeStrategy = findPreference("MERGEORDER");

        if (mergeStrategy != null) {
            mergeStrategy.setOnPreferenceClickListener(preference -> {

                startActivity( new Intent(getLifecycleActivity(), StrategyActivity.class));

                // Returning false leaves the click unconsumed, so the preference's own click
                // handling still runs after the activity is started.
                return false;
            });
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
