/*
 * Wraps the app's default Android preference store so the rest of the program reads and writes
 * user settings through typed getters and setters. Each getter supplies its own fallback value for
 * a missing key. Every write goes through the single Editor created in the constructor and is
 * handed to apply(). Keys come from two places, the string constants below and string resources
 * looked up through the context, so a reader and its writer must use the same key source to meet.
 * The provider methods work together: the enabled set, the comma-separated priority order, and the
 * short-name/full-name maps used to show and save that order.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lanbelix.common.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SharedPreferences {

    /**
     * Literal preference keys used directly as store keys, unlike the settings whose keys are read
     * from string resources. Changing a value here orphans whatever was saved under the old key.
     */
    public static final String PREFERENCE_UPDATED_AFTER_TIME = "UPDATETIME";
    public static final String PREFERENCE_PROVIDERS_PRIORITY = "PROVIDERSPRIORITY";
    public static final String PREFERENCE_OPTION_SESSIONS_COUNT = "SESSIONSCOUNTV2";
    public static final String PREFERENCE_OPTION_HYBRID_MAP = "PREFERENCE_OPTION_HYBRID_MAP";
    public static final String PREFERENCE_OPTION_SHOW_MARKERS = "PREFERENCE_SHOW_MARKERS";
    public static final String PREFERENCE_OPTION_GLOBE_LAYER_TYPE = "globeType";
    public static final String PREFERENCE_OPTION_SHARED_SENSOR_DELAY_KEY = "SHARED_SENSOR_DELAY_KEY";
    public static final String PREFERENCE_OPTION_UI_STATUS = "UI_STATUS_V3";
    public static final String PREFERENCE_OPTION_SHOW_SEARCH_BANNER = "SHOW_SEARCH_BANNER";
    public static final String PREFERENCE_OPTION_SHOW_STATS_BANNER = "SHOW_STATS_BANNER";
    public static final String PREFERENCE_OPTION_DEVICE_UUID = "DEVICE_UUID";

    /**
     * Kept so that resource-based keys and the current UI configuration can be resolved on every
     * call, not only at construction.
     */
    private final Context context;
    private final android.content.SharedPreferences sharedPreferences;
    /**
     * One Editor is created here and shared by every writer in the class, so all writes made
     * through this instance go through the same object before apply() persists them.
     */
    private final android.content.SharedPreferences.Editor sharedPreferencesEditor;

    public SharedPreferences(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.sharedPreferencesEditor = sharedPreferences.edit();
    }

    public Context getContext() {
        return context;
    }

    public android.content.SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public android.content.SharedPreferences.Editor getSharedPreferencesEditor() {
        return sharedPreferencesEditor;
    }

    /**
     * Generic int writer for keys that have no dedicated setter. The caller must pass the same key
     * the matching reader uses.
     */
    public void saveInt(String key, int value) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Lazily creates a per-install identifier. The first call finds no stored value, generates a
     * random UUID and stores it. Later calls return that same string, because apply() updates the
     * in-memory map at once even though the disk write happens in the background. Clearing the
     * store makes the next call produce a new id.
     */
    public String getClientId() {
        String deviceId = getSharedPreferences().getString(PREFERENCE_OPTION_DEVICE_UUID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
            editor.putString(PREFERENCE_OPTION_DEVICE_UUID, deviceId);
            editor.apply();
        }
        return deviceId;
    }

    /**
     * Return true if INGV provider is selected to use.
     */
    public boolean isIngvEnabled() {
        // The default set holds this provider's own name, so when the providers key has never been
        // written the method returns true. Only a stored set that lacks "INGV" turns it off. The
        // four provider checks below follow the same pattern for their own names.
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add("INGV");
        // The key comes from a string resource, which must match the key under which the providers
        // multi-select setting saves its set.
        Set<String> providers = getSharedPreferences().getStringSet(context.getString(R.string.providers), defaultSet);
        for (String provider : providers) {
            if ("INGV".equals(provider)) {
                return true;
            }
        }

        return false;
    }

    public boolean isEmscEnabled() {
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add("EMSC");
        Set<String> providers = getSharedPreferences().getStringSet(context.getString(R.string.providers), defaultSet);
        for (String provider : providers) {
            if ("EMSC".equals(provider)) {
                return true;
            }
        }

        return false;
    }

    public boolean isUsgsEnabled() {
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add("USGS");
        Set<String> providers = getSharedPreferences().getStringSet(context.getString(R.string.providers), defaultSet);
        for (String provider : providers) {
            if ("USGS".equals(provider)) {
                return true;
            }
        }

        return false;
    }

    public boolean isGeoNetEnabled() {
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add("GeoNet");
        Set<String> providers = getSharedPreferences().getStringSet(context.getString(R.string.providers), defaultSet);
        for (String provider : providers) {
            if ("GeoNet".equals(provider)) {
                return true;
            }
        }

        return false;
    }

    public boolean isIrisEnabled() {
        Set<String> defaultSet = new HashSet<>();
        defaultSet.add("IRIS");
        Set<String> providers = getSharedPreferences().getStringSet(context.getString(R.string.providers), defaultSet);
        for (String provider : providers) {
            if ("IRIS".equals(provider)) {
                return true;
            }
        }

        return false;
    }

    public boolean isTsunamiNotificationEnabled() {
        // Key comes from a resource. A missing value means tsunami alerts are off.
        return getSharedPreferences().getBoolean(context.getString(R.string.ALERTSERVICETSUNAMI), false);
    }

    public boolean isEarthquakeNotificationEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.alert_earthquake_key), false);
    }

    public boolean isFilterByLocationEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.FILTERPOSITION), false);
    }

    public boolean isCurrentNightMode() {
        // Reads the current UI configuration, not a stored preference. Masking uiMode isolates the
        // night bits, so the result is true only when the system currently reports night mode.
        Configuration configuration = getContext().getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isNightModeEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.night_mode_key), false);
    }

    public boolean isAutoNightModeEnabled() {
        // Defaults to true, so automatic night mode is on until the user turns it off.
        return getSharedPreferences().getBoolean(context.getString(R.string.auto_night_mode_key), true);
    }

    public boolean isInstantSearchEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.instant_search_key), true);
    }

    public boolean isHighlightMatchEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.evidence_match_key), true);
    }

    public boolean isHybridMapEnabled() {
        // The hybrid map flag uses a literal key and is written by setShowHybridMap, not through a
        // resource-keyed setting.
        return getSharedPreferences().getBoolean(PREFERENCE_OPTION_HYBRID_MAP, false);
    }

    public boolean isMapCircleEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.mapcircle_key), true);
    }

    public boolean isAnimateCircleEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.animatecircle_key), true);
    }

    public boolean showSearchBanner() {
        // Both banners are shown by default until their setters store false.
        return getSharedPreferences().getBoolean(PREFERENCE_OPTION_SHOW_SEARCH_BANNER, true);
    }

    public boolean showStatsBanner() {
        return getSharedPreferences().getBoolean(PREFERENCE_OPTION_SHOW_STATS_BANNER, true);
    }

    public void setShowHybridMap(boolean value) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(PREFERENCE_OPTION_HYBRID_MAP, value);
        editor.apply();
    }

    public void setShowSearchBanner(boolean value) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(PREFERENCE_OPTION_SHOW_SEARCH_BANNER, value);
        editor.apply();
    }

    public void setShowStatsBanner(boolean value) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(PREFERENCE_OPTION_SHOW_STATS_BANNER, value);
        editor.apply();
    }

    public void setShowMarkers(boolean value) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(PREFERENCE_OPTION_SHOW_MARKERS, value);
        editor.apply();
    }

    public void setShowPlates(boolean value) {
        // Uses the same resource key that isShowPlatesEnabled reads, so the two stay paired.
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(context.getString(R.string.show_plates_key), value);
        editor.apply();
    }

    public boolean isShowMarkersEnabled() {
        // Defaults to true, while plates default to false. A fresh install shows markers but no
        // plates.
        return getSharedPreferences().getBoolean(PREFERENCE_OPTION_SHOW_MARKERS, true);
    }

    public boolean isShowPlatesEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.show_plates_key), false);
    }

    public boolean isBothAxisEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.charthbothaxis_key), false);
    }

    public boolean isHorizontalLinesEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.charthoriz_key), false);
    }

    public boolean isVerticalLinesEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.chartvertical_key), false);
    }

    public boolean isCapEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.capital_key), false);
    }

    public boolean isMonitoringAlertsEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.monitoralert_key), true);
    }

    public boolean isAutoMergeEnabled() {
        // Merging of duplicated results is off unless the user enables it.
        return getSharedPreferences().getBoolean(context.getString(R.string.duplicated_merge_results_key), false);
    }

    public boolean isNewEventHighlightingEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.highlight_new_event_key), true);
    }

    public boolean isChartColorCloningEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.charts_color_clone), true);
    }

    public boolean isChartPointsEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.chartpoints_key), false);
    }

    public boolean isChartFilled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.chartfilled_key), false);
    }

    public boolean isChartLineRoundEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.chartroundline_key), true);
    }

    public boolean isChartZoomEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.chartzoom_key), true);
    }

    public boolean isChartTouchEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.charttouch_key), true);
    }

    public boolean isChartDoubleTapEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.chartdoubletap_key), false);
    }

    public boolean isShowDistanceEnabled() {
        return getSharedPreferences().getBoolean(context.getString(R.string.distance_list_key), true);
    }

    public String getTimeFormat() {
        // The fallback pattern is itself a string resource, so the default can follow the app's
        // localized resources.
        return getSharedPreferences().getString(context.getString(R.string.time_format_key), context.getString(R.string.pref_time_format));
    }

    public String getListTimeFormat() {
        // Reads the same setting as getTimeFormat and removes the seconds field for list rows. For
        // example, a stored pattern "HH:mm:ss" becomes "HH:mm". A pattern without ":ss" is
        // returned unchanged.
        return getSharedPreferences().getString(context.getString(R.string.time_format_key), context.getString(R.string.pref_time_format)).replace(":ss", "");
    }

    public String getDateAndTimeFormat() {
        // Joins the stored or default date pattern with the full time pattern, separated by one
        // space. Date pattern "d MMM" and time pattern "HH:mm" give "d MMM HH:mm".
        String dateFormat = getSharedPreferences().getString(context.getString(R.string.date_format_key), context.getString(R.string.ee_d_mmm_yyyy));
        String timeFormat = getTimeFormat();
        return dateFormat + " " + timeFormat;
    }

    public String getNumbersFormat() {
        // Returns a sample string that stands for the chosen number style, not a format pattern.
        // Callers compare against such samples.
        return getSharedPreferences().getString(context.getString(R.string.precision_key), "1,234.56");
    }

    public String getUnit() {
        return getSharedPreferences().getString(context.getString(R.string.units_distance), "km");
    }

    public boolean isUnitKm() {
        // A null unit is treated as kilometres. Any stored value other than exactly "km" counts as
        // not kilometres.
        String unitKm = getUnit();
        if (unitKm != null) {
            return unitKm.equals("km");
        } else {
            return true;
        }
    }

    public String getStatisticsViewTypes() {
        // Comma-separated list of view indices whose order is the display order. The default lists
        // seven entries, 0 through 6. saveComponentsOrder writes the same key in the same format.
        return getSharedPreferences().getString(PREFERENCE_OPTION_UI_STATUS, "0,1,2,3,4,5,6");
    }

    public void saveComponentsOrder(String newOrder) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(PREFERENCE_OPTION_UI_STATUS, newOrder);
        editor.apply();
    }

    public Uri getNotificationSoundUri() {
        // Falls back to the system default notification sound. The stored value is parsed as a URI
        // string.
        return Uri.parse(getSharedPreferences().getString(getContext().getString(R.string.ALERTSOUNDS),
                Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

    public double getLowerIntensityThreshold() {
        // Stored as an integer in tenths and divided by 10 here. The default 25 gives 2.5, and a
        // stored 31 gives 3.1.
        return (double) getSharedPreferences().getInt(context.getString(R.string.magnitude_key), 25) / 10.0;
    }

    public int getGlobeMarkerSize() {
        return getSharedPreferences().getInt(context.getString(R.string.GLOBE_MARKER_SIZE), 60);
    }

    public int getZoomInLevel() {
        return getSharedPreferences().getInt(context.getString(R.string.zoom_in_level_key), 12);
    }

    public int getZoomOutLevel() {
        return getSharedPreferences().getInt(context.getString(R.string.zoom_out_level_key), 4);
    }

    public int getAccelerometerDelay() {
        // Literal key with a default of 60000. The unit is whatever the sensor-registration caller
        // expects.
        return getSharedPreferences().getInt(PREFERENCE_OPTION_SHARED_SENSOR_DELAY_KEY, 60000);
    }

    public int getSeismographThreshold() {
        return getSharedPreferences().getInt(context.getString(R.string.monitor_sensibility_key), 5);
    }

    public int getSessionCount() {
        // Starts at 0 on a fresh install. The counter only changes when a caller stores a new
        // value with saveSessionCount.
        return getSharedPreferences().getInt(PREFERENCE_OPTION_SESSIONS_COUNT, 0);
    }

    /**
     * The caller supplies the fallback, so each call site decides which tileset a fresh install
     * gets.
     */
    public int getGlobeTilesetCode(int defaultValue) {
        return getSharedPreferences().getInt(PREFERENCE_OPTION_GLOBE_LAYER_TYPE, defaultValue);
    }

    public void saveSessionCount(int sessionCount) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(PREFERENCE_OPTION_SESSIONS_COUNT, sessionCount);
        editor.apply();
    }

    public double getNotificationMagnitudeThreshold() {
        // Same tenths encoding as the intensity threshold. The default 40 yields 4.0.
        return (double) getSharedPreferences().getInt(context.getString(R.string.magthreshold_alert_key), 40) / 10.0;
    }

    public int getNotificationDeltaTime() {
        return getSharedPreferences().getInt(context.getString(R.string.deltatime_key), 3);
    }

    public long getNotificationDeltaTimeInMs() {
        // Converts the stored hour count to milliseconds. The long literals make the product long,
        // so large hour values do not overflow int. The default 3 gives 3 × 60 × 60 × 1000 =
        // 10,800,000 ms.
        return getNotificationDeltaTime() * 60L * 60L * 1000L;
    }

    public Date getUpdatedAfterTimeAsDate() {
        // A missing timestamp reads as 0, so the result is the Unix epoch, which acts as "no lower
        // bound".
        long updatedAfterTimeInMs = getSharedPreferences().getLong(PREFERENCE_UPDATED_AFTER_TIME, 0);
        return new Date(updatedAfterTimeInMs);
    }

    public double getUpdatedAfterTime() {
        // The same stored millisecond value widened to double, for callers that need a
        // floating-point timestamp.
        long updatedAfterTimeInMs = getSharedPreferences().getLong(PREFERENCE_UPDATED_AFTER_TIME, 0);
        return (double) updatedAfterTimeInMs;
    }

    public void persistUpdatedAfterTime(long timeInMs) {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putLong(PREFERENCE_UPDATED_AFTER_TIME, timeInMs);
        editor.apply();
    }

    /**
     * Writes 0 rather than removing the key. Both readers then behave exactly as on a fresh
     * install.
     */
    public void resetUpdatedAfterTime() {
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putLong(PREFERENCE_UPDATED_AFTER_TIME, 0);
        editor.apply();
    }

    public String getChatNickname() {
        // The fallback argument is evaluated before the lookup, so this call always runs
        // getClientId, which creates and stores a client id if none exists, even when a nickname
        // is already saved.
        return getSharedPreferences().getString(context.getString(R.string.KEY_NICKNAME), getClientId());
    }

    public HashMap<String, Integer> getSourcesPriorities() {
        // The default order is INGV, GeoNet, USGS, EMSC, IRIS, which is also the order
        // getEnabledSources checks providers in.
        String defaultPriorities = String.format("%s,%s,%s,%s,%s",
                "INGV",
                "GeoNet",
                "USGS",
                "EMSC",
                "IRIS"
        );

        HashMap<String, Integer> priorities = new HashMap<>();
        // A lower index means a higher priority. The default string maps INGV→0, GeoNet→1, USGS→2,
        // EMSC→3, IRIS→4. If a name appears twice, the later position replaces the earlier one in
        // the map.
        String[] priorityStrings = getSharedPreferences().getString(PREFERENCE_PROVIDERS_PRIORITY, defaultPriorities).split(",");
        for (int i = 0; i < priorityStrings.length; ++i) {
            priorities.put(priorityStrings[i], i);
        }

        return priorities;
    }

    public HashMap<String, String> getSourcesNameToFullNameMap() {
        // Display names shown when ordering providers. getSourcesFullNameToNameMap must stay its
        // exact inverse, or saving the shown list loses entries.
        HashMap<String, String> sourcesMap = new HashMap<>();
        sourcesMap.put("INGV", "National Institute of Geophysics and Volcanology in Italy (INGV)");
        sourcesMap.put("GeoNet", "Geological Hazard Information for New Zealand (GeoNet)");
        sourcesMap.put("USGS", "United States Geological Survey (USGS)");
        sourcesMap.put("EMSC", "European Mediterranean Seismological Centre (EMSC)");
        sourcesMap.put("IRIS", "Incorporated Research Institutions for Seismology (IRIS)");
        return sourcesMap;
    }

    public HashMap<String, String> getSourcesFullNameToNameMap() {
        // Reverse of the display map, used when saving the order the user arranged. The keys must
        // match the full names above character for character.
        HashMap<String, String> sourcesMap = new HashMap<>();
        sourcesMap.put("National Institute of Geophysics and Volcanology in Italy (INGV)", "INGV");
        sourcesMap.put("Geological Hazard Information for New Zealand (GeoNet)", "GeoNet");
        sourcesMap.put("United States Geological Survey (USGS)", "USGS");
        sourcesMap.put("European Mediterranean Seismological Centre (EMSC)", "EMSC");
        sourcesMap.put("Incorporated Research Institutions for Seismology (IRIS)", "IRIS");
        return sourcesMap;
    }

    public String[] getSourcesPriorityList() {
        HashMap<String, Integer> priorities = getSourcesPriorities();
        // Inverts the priority map into an array ordered by priority, holding display names. With
        // the default order, slot 0 holds the INGV full name and slot 4 the IRIS full name. A
        // short name missing from the display map leaves a null in its slot.
        String[] sourcesPriorities = new String[priorities.size()];
        HashMap<String, String> sourcesNameToFullNameMap = getSourcesNameToFullNameMap();
        for (Map.Entry<String, Integer> entry : priorities.entrySet()) {
            sourcesPriorities[entry.getValue()] = sourcesNameToFullNameMap.get(entry.getKey());
        }
        return sourcesPriorities;
    }

    public void saveSourcesPriorities(String[] sources) {
        // Turns the display-name list back into short names and stores them comma-joined in list
        // order, so position i becomes priority i on the next read. A full name missing from the
        // reverse map becomes null, which String.join writes as the text "null".
        String[] sourcesAbbreviations = new String[sources.length];
        HashMap<String, String> sourcesFullNameToNameMap = getSourcesFullNameToNameMap();
        for (int i = 0; i < sources.length; i++) {
            sourcesAbbreviations[i] = sourcesFullNameToNameMap.get(sources[i]);
        }
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        String value = String.join(",", sourcesAbbreviations);
        editor.putString(PREFERENCE_PROVIDERS_PRIORITY, value);
        editor.apply();
    }

    public ArrayList<String> getEnabledSources() {
        // Builds the list in fixed INGV, GeoNet, USGS, EMSC, IRIS order, independent of the saved
        // priority order. With no stored provider set, every provider is included, because each
        // check defaults to enabled.
        ArrayList<String> sources = new ArrayList<>();
        if(isIngvEnabled()) {
            sources.add("INGV");
        }
        if(isGeoNetEnabled()) {
            sources.add("GeoNet");
        }
        if(isUsgsEnabled()) {
            sources.add("USGS");
        }
        if(isEmscEnabled()) {
            sources.add("EMSC");
        }
        if(isIrisEnabled()) {
            sources.add("IRIS");
        }
        return sources;
    }

    public void resetSharedPreferences() {
        // Removes every key, including the device UUID, the timestamp and the priority order. All
        // getters then return their defaults, and getClientId creates a fresh id on its next call.
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.clear();
        editor.apply();
    }

    public void putStringSet(String key, Set<String> set) {
        // Generic set writer. To change provider selection, the caller must use the providers
        // resource key that the isXEnabled checks read.
        android.content.SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putStringSet(key, set);
        editor.apply();
    }

}
