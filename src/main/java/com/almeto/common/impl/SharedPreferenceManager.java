/*
 * Wraps the app's default SharedPreferences with typed getters and setters for settings:
 * earthquake data providers and their priority order, alerts, map, chart and list display options,
 * formats, thresholds, and a few counters and timestamps. Each instance reads through one
 * SharedPreferences object and writes through one Editor created in the constructor. Every write
 * puts a value and calls apply, so it takes effect in memory at once and reaches disk
 * asynchronously. Most keys are string resources resolved through the stored Context on each call,
 * while a few are fixed literals. Every getter supplies its own default when a key is absent, so
 * no setup call is needed before reading.
 */
package com.almeto.common.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.almeto.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** This class is responsible to interpret the shared preferences. */
public class SharedPreferenceManager {
    /**
     * Literal keys for the two banner flags, read by showSearchBanner and showStatsBanner and
     * written by their setters; both flags default to true when never saved.
     */
    private static final String SHOW_SEARCH_BANNER = "SHOW_SEARCH_BANNER";
    private static final String SHOW_STATS_BANNER = "SHOW_STATS_BANNER";

    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * One Editor is shared by every write path, including getDeviceUUID and
     * resetSharedPreferences; because each use ends with apply, each call's puts are committed
     * with that call rather than piling up.
     */
    private final SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * Private, so instances come only from getInstance.
     */
    private SharedPreferenceManager(final Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferencesEditor = sharedPreferences.edit();
    }

    /**
     * Builds a new manager on every call instead of caching one. Passing the application context
     * means the stored Context is not an Activity. All instances read the same default
     * preferences, so a value written through one is seen by the others.
     */
    public static SharedPreferenceManager getInstance(final Context context) {
        return new SharedPreferenceManager(context.getApplicationContext());
    }

    public void saveInt(final String key, final int value) {
        sharedPreferencesEditor.putInt(key, value);
        sharedPreferencesEditor.apply();
    }

    /**
     * Creates a random UUID on the first call and persists it, so later calls return the same
     * string. After resetSharedPreferences clears it, the next call generates and stores a
     * different one.
     */
    public String getDeviceUUID() {
        String uuid = sharedPreferences.getString("DEVICE_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sharedPreferencesEditor.putString("DEVICE_UUID", uuid);
            sharedPreferencesEditor.apply();
        }
        return uuid;
    }

    /**
     * Reads the multi-select providers set; when that key was never saved, the default set holds
     * only INGV, so this returns true. The loop is a plain membership test. The four provider
     * checks below follow the same pattern, each defaulting to a set of just its own provider, so
     * every provider reports enabled until a selection is saved.
     */
    public boolean isINGVEnabled() {
        Set<String> def = new HashSet<>();
        def.add(context.getString(R.string.ingv));
        Set<String> providers = sharedPreferences.getStringSet(
                context.getString(R.string.providers), def);

        for (String value : providers) {
            if (value.equals(context.getString(R.string.ingv))) {
                return true;
            }
        }
        return false;
    }

    public boolean isEMSCEnabled() {
        Set<String> def = new HashSet<>();
        def.add(context.getString(R.string.emsc));
        Set<String> providers = sharedPreferences.getStringSet(
                context.getString(R.string.providers), def);

        for (String value : providers) {
            if (value.equals(context.getString(R.string.emsc))) {
                return true;
            }
        }
        return false;
    }

    public boolean isUSGSEnabled() {
        Set<String> def = new HashSet<>();
        def.add(context.getString(R.string.usgs));
        Set<String> providers = sharedPreferences.getStringSet(
                context.getString(R.string.providers), def);

        for (String value : providers) {
            if (value.equals(context.getString(R.string.usgs))) {
                return true;
            }
        }
        return false;
    }

    public boolean isGeoNetEnabled() {
        Set<String> def = new HashSet<>();
        def.add(context.getString(R.string.geonet));
        Set<String> providers = sharedPreferences.getStringSet(
                context.getString(R.string.providers), def);

        for (String value : providers) {
            if (value.equals(context.getString(R.string.geonet))) {
                return true;
            }
        }
        return false;
    }

    public boolean isIRISEnabled() {
        Set<String> def = new HashSet<>();
        def.add(context.getString(R.string.iris));
        Set<String> providers = sharedPreferences.getStringSet(
                context.getString(R.string.providers), def);

        for (String value : providers) {
            if (value.equals(context.getString(R.string.iris))) {
                return true;
            }
        }
        return false;
    }

    public boolean isTsunamiAlertsEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.ALERTSERVICETSUNAMI), false);
    }

    public boolean isEarthquakeAlertsEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.alert_earthquake_key), false);
    }

    public boolean isFilterByPositionEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.FILTERPOSITION), false);
    }

    /**
     * Returns true if the stored night mode toggle is on or the system configuration is currently
     * night. Masking uiMode with UI_MODE_NIGHT_MASK keeps the other uiMode bits, such as the
     * device type, out of the comparison.
     */
    public boolean isNightModeEnabled() {
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        return sharedPreferences.getBoolean(
                context.getString(R.string.night_mode_key), false) ||
                nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isInstantSearchEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.instant_search_key), true);
    }

    public boolean isEvidenceMatchEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.evidence_match_key), true);
    }

    public boolean isHybridMapEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.maptype_key), false);
    }

    public boolean isReplaceMarkersEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.replacemarker_key), false);
    }

    public boolean isMapCircleEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.mapcircle_key), true);
    }

    public boolean isCircleAnimationEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.animatecircle_key), true);
    }

    public boolean isAutoCenterEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.centermapauto_key), true);
    }

    /**
     * Uses a literal key rather than a resource string, matching the constant above.
     */
    public boolean showSearchBanner() {
        return sharedPreferences.getBoolean(SHOW_SEARCH_BANNER, true);
    }

    public boolean showStatsBanner() {
        return sharedPreferences.getBoolean(SHOW_STATS_BANNER, true);
    }

    public void setShowSearchBanner(final boolean showSearchBanner) {
        sharedPreferencesEditor.putBoolean(SHOW_SEARCH_BANNER, showSearchBanner);
        sharedPreferencesEditor.apply();
    }

    public void setShowStatsBanner(final boolean showStatsBanner) {
        sharedPreferencesEditor.putBoolean(SHOW_STATS_BANNER, showStatsBanner);
        sharedPreferencesEditor.apply();
    }

    /**
     * Both this setter and isShowPlatesEnabled resolve show_plates_key, so they share one stored
     * value, which defaults to false.
     */
    public void setShowPlates(final boolean showPlates) {
        sharedPreferencesEditor.putBoolean(
                context.getString(R.string.show_plates_key), showPlates);
        sharedPreferencesEditor.apply();
    }

    public boolean isShowPlatesEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.show_plates_key), false);
    }

    public boolean isAutoZoomEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.zoommapauto_key), true);
    }

    public boolean isBothAxisEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.charthbothaxis_key), false);
    }

    public boolean isHorizontalLinesEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.charthoriz_key), false);
    }

    public boolean isVerticalLinesEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.chartvertical_key), false);
    }

    public boolean isCapitalizeEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.capital_key), false);
    }

    public boolean isMonitoringAlertsEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.monitoralert_key), true);
    }

    public boolean isAutoMergeEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.duplicated_merge_results_key), false);
    }

    public boolean isNewEventHighlightingEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.highlight_new_event_key), true);
    }

    public boolean isChartColorCloningEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.charts_color_clone), true);
    }

    public boolean isChartPointsEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.chartpoints_key), false);
    }

    public boolean isChartFilled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.chartfilled_key), false);
    }

    public boolean isChartLineRoundEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.chartroundline_key), true);
    }

    public boolean isChartZoomEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.chartzoom_key), true);
    }

    public boolean isChartTouchEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.charttouch_key), true);
    }

    public boolean isChartDoubleTapEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.chartdoubletap_key), false);
    }

    public boolean isDisplayDistanceEnabled() {
        return sharedPreferences.getBoolean(
                context.getString(R.string.distance_list_key), true);
    }

    public String getTimeFormat() {
        return sharedPreferences.getString(
                context.getString(R.string.time_format_key),
                context.getString(R.string.pref_time_format));
    }

    /**
     * Reads the same stored pattern as getTimeFormat, then strips every ":ss" occurrence; for
     * example, "HH:mm:ss" becomes "HH:mm".
     */
    public String getListTimeFormat() {
        return sharedPreferences.getString(
                context.getString(R.string.time_format_key),
                context.getString(R.string.pref_time_format)).replace(":ss", "");
    }

    /**
     * Joins the stored or default date pattern, one space and getTimeFormat; for example,
     * "dd/MM/yyyy" and "HH:mm:ss" give "dd/MM/yyyy HH:mm:ss".
     */
    public String getDateFormat() {
        return sharedPreferences.getString(
                context.getString(R.string.date_format_key),
                context.getString(R.string.ee_d_mmm_yyyy)) + " " + getTimeFormat();
    }

    public String getNumbersFormat() {
        return sharedPreferences.getString(
                context.getString(R.string.precision_key), "1,234.56");
    }

    public String getUnit() {
        return sharedPreferences.getString(
                context.getString(R.string.units_distance), "km");
    }

    /**
     * Only the exact string "km" counts as kilometres, so "mi" or "KM" returns false; a null value
     * yields true.
     */
    public boolean isUnitKm() {
        final String unit = getUnit();
        return unit != null ? unit.equals("km") : true;
    }

    /**
     * Returns the raw string saved by saveChartsOrder under UI_STATUS_V3, or null when nothing was
     * ever saved, so callers must handle null.
     */
    public String getChartsOrder() {
        return sharedPreferences.getString("UI_STATUS_V3", null);
    }

    public void saveChartsOrder(final String value) {
        sharedPreferencesEditor.putString("UI_STATUS_V3", value);
        sharedPreferencesEditor.apply();
    }

    /**
     * Falls back to the system default notification URI string when no sound is stored; whatever
     * string is stored is passed to Uri.parse as is.
     */
    public Uri getSoundAlertsUri() {
        return Uri.parse(sharedPreferences.getString(
                context.getString(R.string.ALERTSOUNDS),
                Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

    /**
     * The magnitude is stored as an integer scaled by ten, so the default 25 reads as 2.5 and a
     * stored 47 as 4.7. Dividing by 10.0 rather than 10 keeps the fraction.
     */
    public double getLowerMagnitudeThreshold() {
        return sharedPreferences.getInt(context.getString(R.string.magnitude_key), 25) / 10.0;
    }

    public int getGlobeMarkerSize() {
        return sharedPreferences.getInt(
                context.getString(R.string.GLOBE_MARKER_SIZE), 40);
    }

    public int getResultsLimit() {
        return sharedPreferences.getInt(
                context.getString(R.string.results_limit_key), 500);
    }

    public int getZoomInLevel() {
        return sharedPreferences.getInt(
                context.getString(R.string.zoom_in_level_key), 12);
    }

    public int getZoomOutLevel() {
        return sharedPreferences.getInt(
                context.getString(R.string.zoom_out_level_key), 4);
    }

    public int getSensorDelay() {
        return sharedPreferences.getInt("SHARED_SENSOR_DELAY_KEY", 60000);
    }

    public int getSensorSensibilityThreshold() {
        return sharedPreferences
                .getInt(context.getString(R.string.monitor_sensibility_key), 5);
    }

    public int getSessionsCount() {
        return sharedPreferences.getInt("SESSIONSCOUNT", 0);
    }

    /**
     * The caller supplies the default because no fixed default is set here for globeType.
     */
    public int getGlobeType(final int def) {
        return sharedPreferences.getInt("globeType", def);
    }

    /**
     * Overwrites the stored count with the given value; no increment is done here.
     */
    public void saveSessionCount(final int sessionCount) {
        sharedPreferencesEditor.putInt("SESSIONSCOUNT", sessionCount);
        sharedPreferencesEditor.apply();
    }

    /**
     * Uses the same tenths scaling as getLowerMagnitudeThreshold: the default 40 gives 4.0.
     */
    public double getMagnitudeThresholdAlerts() {
        return sharedPreferences.getInt(
                context.getString(R.string.magthreshold_alert_key), 40) / 10.0;
    }

    public int getDeltaTimeAlerts() {
        return sharedPreferences.getInt(context.getString(R.string.deltatime_key), 3);
    }

    /**
     * Treats the stored value as hours. The long factors make the product a long, so large values
     * don't overflow int: the default 3 gives 3 × 60 × 60 × 1000 = 10,800,000 ms.
     */
    public long getDeltaTimeAlertsInMs() {
        return getDeltaTimeAlerts() * 60L * 60L * 1000L;
    }

    /**
     * Returns 0 when saveDataTimeStamp has never run, so callers can treat 0 as "no data yet".
     */
    public long getDataTimeStamp() {
        return sharedPreferences.getLong("LASTEVENTTIME", 0);
    }

    public void saveDataTimeStamp(final long value) {
        sharedPreferencesEditor.putLong("LASTEVENTTIME", value);
        sharedPreferencesEditor.apply();
    }

    /**
     * Stamps the current wall-clock time in milliseconds under UPDATETIME.
     */
    public void saveUpdateTimestamp() {
        sharedPreferencesEditor.putLong("UPDATETIME", System.currentTimeMillis());
        sharedPreferencesEditor.apply();
    }

    /**
     * The default nickname is built from getDeviceUUID, so reading the nickname before any is
     * saved can itself create and persist the device UUID.
     */
    public String getChatNickname() {
        return sharedPreferences.getString(
                context.getString(R.string.KEY_NICKNAME), "Anonymous-" + getDeviceUUID());
    }

    /**
     * Splits the comma-separated order into name-to-index pairs. With the default string, INGV
     * maps to 0, GeoNet to 1, USGS to 2, EMSC to 3 and IRIS to 4. Names are matched exactly,
     * without trimming, so " USGS" is a different key from "USGS". A repeated name keeps its later
     * index, leaving the map smaller than the split array.
     */
    public HashMap<String, Integer> getProvidersPriorities() {
        final String def = String.format("%s,%s,%s,%s,%s", "INGV", "GeoNet", "USGS",
                "EMSC", "IRIS");
        final HashMap<String, Integer> providersPriority = new HashMap<>();
        final String value = sharedPreferences.getString("PROVIDERSPRIORITY", def);
        final String[] priorities = value.split(",");
        for (int i = 0; i < priorities.length; i++) {
            providersPriority.put(priorities[i], i);
        }
        return providersPriority;
    }

    /**
     * Inverts the map by using each index as an array slot, so the default order yields INGV,
     * GeoNet, USGS, EMSC, IRIS. The array is sized to the map, so every index must fall in the
     * range 0 to size-1 for each slot to be filled.
     */
    public String[] getProvidersPriorityList() {
        final HashMap<String, Integer> providersPriority = getProvidersPriorities();
        final String[] providers = new String[providersPriority.size()];
        for (Map.Entry<String, Integer> entry : providersPriority.entrySet()) {
            providers[entry.getValue()] = entry.getKey();
        }
        return providers;
    }

    /**
     * Builds the list in a fixed order that ignores the saved priority; each check re-reads the
     * providers set.
     */
    public ArrayList<String> getEnabledProvidersList() {
        final ArrayList<String> providers = new ArrayList<>();
        if (isINGVEnabled()) providers.add("INGV");
        if (isGeoNetEnabled()) providers.add("GeoNet");
        if (isUSGSEnabled()) providers.add("USGS");
        if (isEMSCEnabled()) providers.add("EMSC");
        if (isIRISEnabled()) providers.add("IRIS");
        return providers;
    }

    /**
     * Expects the comma-separated form that getProvidersPriorities parses, for example
     * "USGS,INGV,EMSC,GeoNet,IRIS".
     */
    public void saveProvidersPriority(final String priorities) {
        sharedPreferencesEditor.putString("PROVIDERSPRIORITY", priorities);
        sharedPreferencesEditor.apply();
    }

    /**
     * Removes every key in the default preferences, including the device UUID, session count and
     * provider priority, so every getter afterwards returns its built-in default.
     */
    public void resetSharedPreferences() {
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.apply();
    }
}
