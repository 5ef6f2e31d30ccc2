package com.lanbelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.lanbelix.common.core.App;
import com.lanbelix.common.widget.ChannelPreference;
import com.lanbelix.common.widget.SeekBarPreference;

/**
 * Préférences de notifications de l'utilisateur
 */
public final class PreferenceScreenNotificationFragment
        extends PreferenceScreenFragment
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * These keys must match the preference keys in the channel resource; onPreferenceClick
     * compares keys against them.
     */
    private static final String CHANNEL_KEY_TSUNAMIS = "CHANNELKEYTSUNAMIS";
    private static final String CHANNEL_KEY_EARTHQUAKES = "CHANNELKEYEARTHQUAKES";
    private SeekBarPreference intensityPreference;
    private Preference locationPreference;
    private SeekBarPreference deltaPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Chargement l'interface utilisateur selon si canaux activés
        // Canaux activés: Android 8.0+ (Oreo)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the Android 8.0+ layout holds the channel entries. The CHANNEL_KEY lookups in
            // onCreateView run under the same check, because the other layout lacks them.
            setPreferencesFromResource(R.xml.fragment_screen_preference_notifications_channel, rootKey);
        } else {
            setPreferencesFromResource(R.xml.fragment_screen_preference_notifications, rootKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On récupère quelques informations historiques préalablement
        App app = App.getInstance(getActivity());
        // Both flags are read once for the initial enabled states; onEarthquakeChange recomputes
        // those states on each toggle.
        boolean hasEarthquakeNotification = app.hasEarthquakeNotification();
        boolean hasFilterByLocation = app.hasFilterByLocation();

        // Inscription du listener
        ChannelPreference tsunamiPreference = (ChannelPreference) findPreference(getString(R.string.ALERTSERVICETSUNAMI));
        tsunamiPreference.setOnPreferenceChangeListener(this);

        // Inscription du listener
        ChannelPreference earthquakePreference = (ChannelPreference) findPreference(getString(R.string.alert_earthquake_key));
        earthquakePreference.setOnPreferenceChangeListener(this);

        // Inscription du listener pour chaque canal... ATTENTION ces ids doivent correspondre à ce qui est dans le fichier de ressources
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both click listeners route to onPreferenceClick, which dispatches on these same
            // keys.
            findPreference(CHANNEL_KEY_EARTHQUAKES).setOnPreferenceClickListener(this);
            findPreference(CHANNEL_KEY_TSUNAMIS).setOnPreferenceClickListener(this);
        }

        // Préférences pour l'intensité d'une notification
        intensityPreference = (SeekBarPreference) findPreference(getString(R.string.magthreshold_alert_key));
        // The magnitude threshold is usable only when earthquake notifications are on and no
        // location filter is set.
        intensityPreference.setEnabled(hasEarthquakeNotification && !hasFilterByLocation);
        intensityPreference.setSuffix("+");
        
        // Préférences pour le delta-time d'une notification
        deltaPreference = (SeekBarPreference) findPreference(getString(R.string.deltatime_key));
        // Whole hours from 1 to 23, with a default of 3; the value is shown as "<3h".
        deltaPreference.setEnabled(hasEarthquakeNotification);
        deltaPreference.setDecimal(false);
        deltaPreference.setMin(1);
        deltaPreference.setMax(23);
        deltaPreference.setDefault(3);
        deltaPreference.setPrefix("<");
        deltaPreference.setSuffix("h");

        // Préférences pour la position du filtre
        locationPreference = findPreference(getString(R.string.FILTERPOSITION));
        // Enabled only with earthquake notifications on; clicking it leaves this screen for the
        // location screen.
        locationPreference.setEnabled(hasEarthquakeNotification);
        locationPreference.setOnPreferenceClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Le callback sur un clic de préférence
     *
     * @param preference la préférence cliquée
     * @return le résultat de l'action lancée
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Dispatch is by key. Any other key throws, so a new click listener registered here needs
        // its own branch.
        if (CHANNEL_KEY_TSUNAMIS.equals(key))
            return onTsunamiChannelClick(preference);
        else if (CHANNEL_KEY_EARTHQUAKES.equals(key))
            return onEarthquakeChannelClick(preference);
        else if (getString(R.string.FILTERPOSITION).equals(key))
            return onPositionClick(preference);
        else
            throw new IllegalArgumentException("Unexpected value: " + key);
    }

    /**
     * Le callback sur un changement de préférence
     *
     * @param preference la préférence changée
     * @param newValue   la nouvelle valeur
     * @return true pour permettre le changement d'état
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // Only the tsunami and earthquake switches are registered for changes; any other key
        // throws.
        if (getString(R.string.ALERTSERVICETSUNAMI).equals(key))
            return onTsunamiChange(preference, newValue);
        else if (getString(R.string.alert_earthquake_key).equals(key))
            return onEarthquakeChange(preference, newValue);
        else
            throw new IllegalArgumentException("Unexpected value: " + key);
    }

    /**
     * Création du canal des séismes et ouverture de ses réglages
     *
     * @param preference le canal des séismes
     * @return true
     */
    private boolean onEarthquakeChannelClick(Preference preference) {
        Log.d("PSNF", "onEarthquakeChannelClick...");

        // Notification channels exist only from Android 8.0, so below that the click is consumed
        // without action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;

        // The same channel id is passed to the factory and to the settings page, so both refer to
        // one channel.
        NotificationChannelFactory.create("com.example.earthquakepro.CHANNEL_EARTHQUAKES", getContext());
        createPreferenceActivity("com.example.earthquakepro.CHANNEL_EARTHQUAKES");
        return true;
    }

    /**
     * Création du canal des tsunamis et ouverture de ses réglages
     *
     * @param preference le canal des tsunamis
     * @return true
     */
    private boolean onTsunamiChannelClick(Preference preference) {
        Log.d("PSNF", "onTsunamiChannelClick...");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;

        // The same id is used in onTsunamiChange, so the channel created there and the one opened
        // here match.
        NotificationChannelFactory.create("com.example.earthquakepro.CHANNEL_TSUNAMIS", getContext());
        createPreferenceActivity("com.example.earthquakepro.CHANNEL_TSUNAMIS");

        return true;
    }

    /**
     * Accès à la page sur les positions
     *
     * @param preference la préférence des positions
     * @return false
     */
    private boolean onPositionClick(Preference preference) {
        Log.d("PSNF", "onPositionClick...");

        // Récupération de l'activity associée
        Activity activity = getActivity();

        // Starts the location screen and finishes this one. The method returns false, so the click
        // is reported as not handled.
        Intent mainIntent = new Intent(activity, NotificationLocationActivity.class);
        startActivity(mainIntent);

        // Fermeture de l'ancienne activity
        activity.finish();

        return false;
    }

    /**
     * Changement de l'état des notifications tsunami
     *
     * @param preference la préférence des tsunamis
     * @param newValue   la nouvelle valeur
     * @return true pour permettre le changement d'état
     */
    private boolean onTsunamiChange(Preference preference, Object newValue) {
        Log.d("PSNF", "onTsunamiChange...");

        // Only a value whose string form is exactly "true" enables tsunamis; any other value
        // disables them. A null newValue throws.
        boolean isTsunamiEnabled = newValue.toString().equals("true");
        NotificationSubscriber.setTsunami(isTsunamiEnabled);

        // On Android 8.0+, the channel factory is called again on every toggle, whether the new
        // value is on or off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationChannelFactory.create("com.example.earthquakepro.CHANNEL_TSUNAMIS", getContext());

        return true;
    }

    /**
     * Changement de l'état des notifications séismes
     *
     * @param preference la préférence des séismes
     * @param newValue   la nouvelle valeur
     * @return true pour permettre le changement d'état
     */
    private boolean onEarthquakeChange(Preference preference, Object newValue) {
        Log.d("PSNF", "onEarthquakeChange...");

        Context context = getContext();
        App app = App.getInstance(context);
        boolean isEarthquakeEnabled = newValue.toString().equals("true");
        // The location filter is read at each change, so a filter set since the view was created
        // is taken into account.
        boolean hasFilterByLocation = app.hasFilterByLocation();

        NotificationSubscriber.setEarthquake(context, isEarthquakeEnabled);
        // Intensity depends on both the new value and the location filter, while delta and the
        // location entry depend only on the new value.
        intensityPreference.setEnabled(isEarthquakeEnabled && !hasFilterByLocation);
        deltaPreference.setEnabled(isEarthquakeEnabled);
        locationPreference.setEnabled(isEarthquakeEnabled);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationChannelFactory.create("com.example.earthquakepro.CHANNEL_EARTHQUAKES", context);

        return true;
    }

    /**
     * Permet d'ouvrir la page des préférences d'un canal particulier de l'application
     */
    private void createPreferenceActivity(String channelId) {
        // Récupération du nom du package
        String packageName = getActivity().getPackageName();

        // Construction de l'intent envoyé au systeme
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);

        // Ajout d'information supplémentaire dans l'intent
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        // The system channel settings screen is identified by both package and channel id. It is
        // only reached from paths already past the Android 8.0 check, as this action requires.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);

        startActivity(intent);
    }
}
