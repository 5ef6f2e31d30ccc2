package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.talvetor.xhafe.earthquakepro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton over the default SharedPreferences file. Every write goes through one shared editor
 * and is applied at once with apply(), which stores it asynchronously.
 */
public class SharedPreferenceManager {

    public static final String GLOBE_TYPE = "globeType";

    private static final String
            PREF_LAST_EVENT_TIME = "LASTEVENTTIME",
            SESSIONS_COUNT = "SESSIONSCOUNT",
            SHARED_SENSOR_DELAY_KEY = "SHARED_SENSOR_DELAY_KEY",
            PREFS_UI_STATUS = "UI_STATUS_V3";

    /**
     * Built by the first getInstance call and kept for the life of the process.
     */
    private static SharedPreferenceManager INSTANCE;
    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Shared preferences constructor
     *
     * @param context The context
     */
    private SharedPreferenceManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is reused for every write, so each save method calls apply() right after its
        // put.
        editor = prefs.edit();
    }

    /**
     * Returns the singleton instance object
     *
     * @return The shared preference manager instance
     */
    public static SharedPreferenceManager getInstance(Context context) {
        // Only the context from the first call is kept. Later calls return the same instance and
        // ignore their argument.
        if (INSTANCE == null) {
            INSTANCE = new SharedPreferenceManager(context);
        }
        return INSTANCE;
    }

    /**
     * Stores an integer preference
     *
     * @param key   Preference key
     * @param value Integer preference value
     */
    public void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * @return True if user chosen to show events from INGV data provider
     */
    public boolean isINGVEnabled() {
        // The default set holds only this provider's name. If the providers set was never saved,
        // each of the five provider checks returns true, so all providers start enabled.
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add(context.getString(R.string.ingv));
        // If a saved set is empty, the loop finds nothing and the method returns false.
        Set<String> arr = prefs.getStringSet(context.getString(R.string.providers), defaultSet);

        for (String provider : arr) {
            if (provider.equals(context.getString(R.string.ingv))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if user chosen to show events from EMSC data provider
     */
    public boolean isEMSCEnabled() {
        // Same default rule as for INGV: true while the providers set has never been saved.
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add(context.getString(R.string.emsc));
        Set<String> arr = prefs.getStringSet(context.getString(R.string.providers), defaultSet);

        for (String s : arr) {
            if (s.equals(context.getString(R.string.emsc))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if user chosen to show events from USGS data provider
     */
    public boolean isUSGSEnabled() {
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add(context.getString(R.string.usgs));
        Set<String> arr = prefs.getStringSet(context.getString(R.string.providers), defaultSet);

        for (String s : arr) {
            if (s.equals(context.getString(R.string.usgs))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if user chosen to show events from GeoNet data provider
     */
    public boolean isGeoNetEnabled() {
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add(context.getString(R.string.geonet));
        Set<String> arr = prefs.getStringSet(context.getString(R.string.providers), defaultSet);

        for (String s : arr) {
            if (s.equals(context.getString(R.string.geonet))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if user chosen to show events from IRIS data provider
     */
    public boolean isIRISEnabled() {
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add(context.getString(R.string.iris));
        Set<String> arr = prefs.getStringSet(context.getString(R.string.providers), defaultSet);

        for (String s : arr) {
            if (s.equals(context.getString(R.string.iris))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if user enabled tsunami alerts
     */
    public boolean isTsunamiAlertsEnabled() {
        return prefs.getBoolean(context.getString(R.string.ALERTSERVICETSUNAMI), false);
    }

    /**
     * @return True if user enabled earthquake alerts
     */
    public boolean isEarthquakeAlertsEnabled() {
        return prefs.getBoolean(context.getString(R.string.alert_earthquake_key), false);
    }

    /**
     * @return True if user chosen to filter events by position
     */
    public boolean isFilterByPositionEnabled() {
        return prefs.getBoolean(context.getString(R.string.FILTERPOSITION), false);
    }

    /**
     * @return True if user chosen to enable application night mode or the system is in night mode
     */
    public boolean isNightModeEnabled() {
        // The mask keeps only the night bits of uiMode, so it can be compared with
        // UI_MODE_NIGHT_YES.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The system night mode wins even when the user setting is false.
        return prefs.getBoolean(context.getString(R.string.night_mode_key), false) ||
                currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isInstantSearchEnabled() {
        return prefs.getBoolean(context.getString(R.string.instant_search_key), true);
    }

    /**
     * @return True if user chosen to narrow searches
     */
    public boolean isEvidenceMatchEnabled() {
        return prefs.getBoolean(context.getString(R.string.evidence_match_key), true);
    }

    /**
     * @return False if user chosen to show normal terrain map type
     */
    public boolean isHybridMapEnabled() {
        return prefs.getBoolean(context.getString(R.string.maptype_key), false);
    }

    /**
     * @return True if user chosen to show events markers in different colors
     */
    public boolean isReplaceMarkersEnabled() {
        return prefs.getBoolean(context.getString(R.string.replacemarker_key), false);
    }

    /**
     * @return True if user enabled the magnitude overlay circle
     */
    public boolean isMapCircleEnabled() {
        return prefs.getBoolean(context.getString(R.string.mapcircle_key), true);
    }

    /**
     * @return True if user enabled the circle animation
     */
    public boolean isCircleAnimationEnabled() {
        return prefs.getBoolean(context.getString(R.string.animatecircle_key), true);
    }

    /**
     * @return True if user chosen to auto center map
     */
    public boolean isAutoCenterEnabled() {
        return prefs.getBoolean(context.getString(R.string.centermapauto_key), true);
    }

    public void setShowPlates(boolean value) {
        editor.putBoolean(context.getString(R.string.show_plates_key), value);
        editor.apply();
    }

    /**
     * @return True if user chosen to show plates layout
     */
    public boolean isShowPlatesEnabled() {
        return prefs.getBoolean(context.getString(R.string.show_plates_key), false);
    }

    /**
     * @return True if user chosen to auto zoom map
     */
    public boolean isAutoZoomEnabled() {
        return prefs.getBoolean(context.getString(R.string.zoommapauto_key), true);
    }

    /**
     * @return True if user to show type values in the left and right sides/axis of the chart
     */
    public boolean isBothAxisEnabled() {
        return prefs.getBoolean(context.getString(R.string.charthbothaxis_key), false);
    }

    /**
     * @return True if user to show horizontal lines in chart
     */
    public boolean isHorizontalLinesEnabled() {
        return prefs.getBoolean(context.getString(R.string.charthoriz_key), false);
    }

    /**
     * @return True if user to show vertical lines in chart
     */
    public boolean isVerticalLinesEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartvertical_key), false);
    }

    /**
     * @return True if user to capitalize every word in results list
     */
    public boolean isCapitalizeEnabled() {
        return prefs.getBoolean(context.getString(R.string.capital_key), false);
    }

    /**
     * @return True if user enabled monitoring alerts
     */
    public boolean isMonitoringAlertsEnabled() {
        return prefs.getBoolean(context.getString(R.string.monitoralert_key), true);
    }

    public boolean isAutoMergeEnabled() {
        return prefs.getBoolean(context.getString(R.string.duplicated_merge_results_key), false);
    }

    public boolean isNewEventHighlightingEnabled() {
        return prefs.getBoolean(context.getString(R.string.highlight_new_event_key), true);
    }

    /**
     * @return True if user enabled colors cloning for charts
     */
    public boolean isChartColorCloningEnabled() {
        return prefs.getBoolean(context.getString(R.string.charts_color_clone), true);
    }

    /**
     * @return True if user enabled chart's points
     */
    public boolean isChartPointsEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartpoints_key), false);
    }

    /**
     * @return True if user enabled chart's fill
     */
    public boolean isChartFilled() {
        return prefs.getBoolean(context.getString(R.string.chartfilled_key), false);
    }

    /**
     * @return True if user chart's line is round
     */
    public boolean isChartLineRoundEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartroundline_key), true);
    }

    /**
     * @return True if user enabled chart's zoom
     */
    public boolean isChartZoomEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartzoom_key), true);
    }

    /**
     * @return True if user enabled chart's touch
     */
    public boolean isChartTouchEnabled() {
        return prefs.getBoolean(context.getString(R.string.charttouch_key), true);
    }

    /**
     * @return True if user enabled chart's double tap zoom
     */
    public boolean isChartDoubleTapEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartdoubletap_key), false);
    }

    /**
     * @return True if user chosen to display distance in the events list
     */
    public boolean isDisplayDistanceEnabled() {
        return prefs.getBoolean(context.getString(R.string.distance_list_key), true);
    }

    /**
     * @return The earthquake events time format
     */
    public String getTimeFormat() {
        return prefs.getString(context.getString(R.string.time_format_key), context.getString(R.string.pref_time_format));
    }

    /**
     * @return The earthquake events time format only for list
     */
    public String getListTimeFormat() {
        // Removes seconds for the list, e.g. "HH:mm:ss" becomes "HH:mm". A format without ":ss" is
        // returned unchanged.
        return prefs.getString(context.getString(R.string.time_format_key), context.getString(R.string.pref_time_format))
                .replace(":ss", "");
    }

    /**
     * @return The earthquake events date format
     */
    public String getDateFormat() {
        // Combines date and time with one space, e.g. "EE d MMM yyyy" + " " + "HH:mm:ss".
        return prefs.getString(context.getString(R.string.date_format_key), context.getString(R.string.ee_d_mmm_yyyy)) + " " + getTimeFormat();
    }

    /**
     * @return The numbers format chosen by the user
     */
    public String getNumbersFormat() {
        // The default is returned as a plain string; callers interpret it as the number format.
        return prefs.getString(context.getString(R.string.precision_key), "1,234.56");
    }

    /**
     * Getter for distance unit
     *
     * @return The distance unit, "km" by default
     */
    public String getUnit() {
        return prefs.getString(context.getString(R.string.units_distance), "km");
    }

    public boolean isUnitKm() {
        String unit = getUnit();
        // A null unit is also treated as kilometres.
        return unit == null || unit.equals("km");
    }

    /**
     * Reads from shared preferences the ProfileChartsView order
     *
     * @return The stored charts order
     */
    public String getChartsOrder() {
        // Returns null until saveChartsOrder has been called at least once.
        return prefs.getString(PREFS_UI_STATUS, null);
    }

    /**
     * Stores the ProfileChartsView order
     *
     * @param order - the order value
     */
    public void saveChartsOrder(String order) {
        editor.putString(PREFS_UI_STATUS, order);
        editor.apply();
    }

    public Uri getSoundAlertsUri() {
        // Falls back to the system default notification sound when no sound was chosen.
        return Uri.parse(prefs.getString(context.getString(R.string.ALERTSOUNDS), Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

    /**
     * @return The user's chosen lower magnitude threshold
     */
    public double getLowerMagnitudeThreshold() {
        // Stored as an int in tenths, e.g. 25 gives 2.5.
        return ((double) prefs.getInt(context.getString(R.string.magnitude_key), 25)) / 10.0;
    }

    public int getGlobeMarkerSize() {
        return prefs.getInt(context.getString(R.string.GLOBE_MARKER_SIZE), 40);
    }

    /**
     * @return The value assigned to results list size limit
     */
    public int getResultsLimit() {
        return prefs.getInt(context.getString(R.string.results_limit_key), 500);
    }

    /**
     * @return The zoom in level for the map
     */
    public int getZoomInLevel() {
        return prefs.getInt(context.getString(R.string.zoom_in_level_key), 12);
    }

    /**
     * @return The zoom out level for the map
     */
    public int getZoomOutLevel() {
        return prefs.getInt(context.getString(R.string.zoom_out_level_key), 4);
    }

    /**
     * @return The sensor delay setting
     */
    public int getSensorDelay() {
        // Uses a class constant, not a resource string, as its key. The default is 60000.
        return prefs.getInt(SHARED_SENSOR_DELAY_KEY, 60000);
    }

    /**
     * @return The monitoring sensibility threshold value
     */
    public int getSensorSensibilityThreshold() {
        return prefs.getInt(context.getString(R.string.monitor_sensibility_key), 5);
    }

    public int getSessionsCount() {
        return prefs.getInt(SESSIONS_COUNT, 0);
    }

    public int getGlobeType() {
        return prefs.getInt(GLOBE_TYPE, 0);
    }

    public void saveSessionCount(int count) {
        editor.putInt(SESSIONS_COUNT, count);
        editor.apply();
    }

    /**
     * @return The magnitude threshold to be used when setting up magnitude filter for alerts
     * (default value is 4.0)
     */
    public double getMagnitudeThresholdAlerts() {
        // Stored as an int in tenths, e.g. the default 40 gives 4.0.
        return ((double) prefs.getInt(context.getString(R.string.magthreshold_alert_key), 40)) / 10.0;
    }

    /**
     * @return The range in hours to be considered when choosing earthquakes for alerts
     */
    public int getDeltaTimeAlerts() {
        return prefs.getInt(context.getString(R.string.deltatime_key), 3);
    }

    /**
     * @return The same as above but in milliseconds
     */
    public long getDeltaTimeAlertsInMs() {
        // The long literals make the product long, e.g. 3 h * 60 * 60 * 1000 = 10,800,000 ms.
        return getDeltaTimeAlerts() * 60L * 60L * 1000L;
    }

    /**
     * @return The data stored last time saved as milliseconds
     */
    public long getDataTimeStamp() {
        // Returns 0 until saveDataTimeStamp has run.
        return prefs.getLong(PREF_LAST_EVENT_TIME, 0);
    }

    /**
     * Saves the provided latest timestamp (in milliseconds) of earthquakes list result
     *
     * @param value - timestamp value
     */
    public void saveDataTimeStamp(long value) {
        editor.putLong(PREF_LAST_EVENT_TIME, value);
        editor.apply();
    }

    /**
     * Saves in the shared preference instance the current system timestamp
     */
    public void saveUpdateTimestamp() {
        // Uses its own key, separate from PREF_LAST_EVENT_TIME.
        editor.putLong("UPDATETIME", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * @return The chat last used nickname
     */
    public String getChatNickname() {
        // Until a nickname is saved, each call builds a different default, because the current
        // time is appended.
        return prefs.getString(context.getString(R.string.KEY_NICKNAME), "Anonymous" + System.currentTimeMillis());
    }

    /**
     * Creates a the providers priorities as map
     *
     * @return The mapped providers priorities
     */
    public HashMap<String, Integer> getProvidersPriorities() {

        HashMap<String, Integer> hashMap = new HashMap<>();
        // Default order is "INGV,GeoNet,USGS,EMSC,IRIS". Each provider's index in this list is its
        // priority.
        String defaultPriorities = String.format("%s,%s,%s,%s,%s", "INGV", "GeoNet", "USGS", "EMSC", "IRIS");
        // Names are split on ',' only, so stored names must not contain spaces around the commas.
        String providers[] = prefs.getString("PROVIDERSPRIORITY", defaultPriorities).split(",");
        for (int i = 0; i < providers.length; i++) {
            // If a name appears twice, the later index overwrites the earlier one.
            hashMap.put(providers[i], i);
        }

        return hashMap;
    }

    /**
     * @return The providers list in the order specified by the user
     */
    public String[] getProvidersPriorityList() {
        HashMap<String, Integer> providers = getProvidersPriorities();
        // The array size is the number of distinct names. This relies on the stored string listing
        // each name once, so indices run 0..size-1.
        String[] list = new String[providers.size()];

        for (Map.Entry<String, Integer> s : providers.entrySet()) {
            // Puts each name back at its priority index, rebuilding the stored order. E.g. GeoNet
            // with priority 1 goes to list[1].
            list[s.getValue()] = s.getKey();
        }

        return list;
    }

    /**
     * @return The providers currently enabled
     */
    public ArrayList<String> getEnabledProvidersList() {
        // The order here is always INGV, GeoNet, USGS, EMSC, IRIS, whatever the saved priority.
        ArrayList<String> list = new ArrayList<>();
        if (isINGVEnabled()) {
            list.add("INGV");
        }
        if (isGeoNetEnabled()) {
            list.add("GeoNet");
        }
        if (isUSGSEnabled()) {
            list.add("USGS");
        }
        if (isEMSCEnabled()) {
            list.add("EMSC");
        }
        if (isIRISEnabled()) {
            list.add("IRIS");
        }
        return list;
    }

    /**
     * @param priority The new provider priority
     */
    public void saveProvidersPriority(String priority) {
        // The expected form is comma-separated names, as parsed by getProvidersPriorities.
        editor.putString("PROVIDERSPRIORITY", priority);
        editor.apply();
    }

    /**
     * Removes all data from default shared preferences
     */
    public void resetSharedPreferences() {
        // Removes every key in the default preferences file, including session count, timestamps
        // and provider priority. Getters then return their defaults.
        editor.clear();
        editor.apply();
    }
}
