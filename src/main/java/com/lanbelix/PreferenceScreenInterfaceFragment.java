package com.lanbelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.lanbelix.common.widget.MapPreference;

/**
 * Préférences d'interface de l'utilisateur
 * - Changement de thème Jour/Nuit
 * - Positionnement zoom level auto
 */
public final class PreferenceScreenInterfaceFragment
        extends PreferenceScreenFragment
        implements Preference.OnPreferenceChangeListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_screen_preference_interface, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Preference distancePreference = findPreference(getString(R.string.units_distance));
        bindPreferenceSummaryToValue(distancePreference);

        Preference timePreference = findPreference(getString(R.string.time_format_key));
        bindPreferenceSummaryToValue(timePreference);

        Preference datePreference = findPreference(getString(R.string.date_format_key));
        bindPreferenceSummaryToValue(datePreference);

        CheckBoxPreference nightModePreference = (CheckBoxPreference) findPreference(getString(R.string.night_mode_key));
        // Any change to this checkbox restarts the app through onPreferenceChange.
        nightModePreference.setOnPreferenceChangeListener(this);

        CheckBoxPreference autoNightModePreference = (CheckBoxPreference) findPreference(getString(R.string.auto_night_mode_key));
        // Automatic night mode is editable only while forced night mode is off. Every change
        // restarts the activity, so this state is recomputed on the next creation.
        autoNightModePreference.setEnabled(!nightModePreference.isChecked());
        autoNightModePreference.setOnPreferenceChangeListener(this);
        
        MapPreference zoomInPreference = (MapPreference) findPreference(getString(R.string.zoom_in_level_key));
        // The zoom-in range 8..13 starts where the zoom-out range 0..8 ends, so level 8 belongs to
        // both.
        zoomInPreference.setMin(8);
        zoomInPreference.setMax(13);
        zoomInPreference.setDefault(12);

        MapPreference zoomOutPreference = (MapPreference) findPreference(getString(R.string.zoom_out_level_key));
        zoomOutPreference.setMin(0);
        zoomOutPreference.setMax(8);
        zoomOutPreference.setDefault(4);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Lancé quand un changement de préférence a été apportée et qu'il va être
     * sauvegarder dans SharedPreferences
     *
     * @param preference l'élement de préférence
     * @param newValue   la nouvelle valeur
     * @return true pour permettre le changement d'état
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Récupération de l'activity associée
        Activity activity = getActivity();

        // Puisque nous sommes ici c'est qu'un changement de thème est survenu.
        // Il faut donc relancer l'app comme au démarrage
        Intent mainIntent = new Intent(activity, EarthquakeListActivity.class);
        // Both theme checkboxes end up here. The list activity is relaunched with this action, and
        // the current activity is then finished. The method still returns true, so the new value
        // is stored.
        mainIntent.setAction("com.example.earthquake.INTENT_THEME_UPDATE");
        startActivity(mainIntent);

        // Fermeture de l'ancienne activity
        activity.finish();

        // Modification de l'état de la préférence
        return true;
    }
}
