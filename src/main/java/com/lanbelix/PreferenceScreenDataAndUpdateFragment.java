/*
 * Screen of data and update preferences: it loads its preference tree from an XML resource, then
 * sets the range, default and "+" suffix of the magnitude seek bar before the view is built.
 */
package com.lanbelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbelix.common.widget.SeekBarPreference;

/**
 * Préférences de mises à jour des données de l'utilisateur
 * - Magnitude minimale des séismes
 */
public final class PreferenceScreenDataAndUpdateFragment extends PreferenceScreenFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_screen_preference_data_and_update, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreatePreferences has already loaded the resource, so the entry is found here; the
        // cast requires it to be a SeekBarPreference.
        SeekBarPreference magnitudePreference = (SeekBarPreference) findPreference(getString(R.string.magnitude_key));
        magnitudePreference.setMin(0);
        magnitudePreference.setMax(70);
        magnitudePreference.setDefault(25);
        magnitudePreference.setSuffix("+");

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
