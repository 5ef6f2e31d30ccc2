/*
 * Gives central access to the app's default SharedPreferences, with typed getters and fixed
 * defaults for provider, alert, map, chart, monitoring and formatting settings, plus a few save
 * methods. Most keys come from string resources looked up through the stored context on each call,
 * while a few internal keys are constants. One lazily created instance is shared, and every write
 * goes through its single editor and is applied asynchronously.
 */
package com.talvetor.xhafe.earthquakepro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.talvetor.xhafe.earthquakepro.R;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferenceManager {
    /**
     * Kept for the life of the singleton and used for every resource key lookup, so it is
     * whichever context first reached getInstance.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor created up front is reused by every save method, and each of those methods puts
     * one value and then calls apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Public so other code can write the same key that getGlobeType reads, for example through
     * saveInt.
     */
    public static final String GLOBE_TYPE = "globeType";

    private static SharedPreferenceManager INSTANCE = null;
    /**
     * Key under which saveChartsOrder stores the chart order string, and getChartsOrder returns
     * null until something is saved there.
     */
    private static final String PREFS_UI_STATUS = "UI_STATUS_V3";
    private static final String PREF_LAST_EVENT_TIME = "LASTEVENTTIME";
    private static final String SESSIONS_COUNT = "SESSIONSCOUNT";
    private static final String SHARED_SENSOR_DELAY_KEY = "SHARED_SENSOR_DELAY_KEY";

    private SharedPreferenceManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Creates the instance on the first call only, and later calls ignore their context argument
     * and return the same object.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        if (INSTANCE == null) INSTANCE = new SharedPreferenceManager(context);
        return INSTANCE;
    }

    /**
     * Reads any integer key directly with the caller's default, unlike the typed getters, which
     * fix both the key and the default.
     */
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * Generic counterpart of getInt for callers that supply their own key; apply makes the value
     * visible to reads at once but writes it to disk later.
     */
    public void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Providers are stored as a string set under one key. When nothing is stored, the default set
     * holds only this provider, so the check returns true; once a set is saved, it returns true
     * only if the set contains this provider's name. The other four provider checks work the same
     * way.
     */
    public boolean isINGVEnabled() {
        Set<String> sources = new HashSet<>();
        sources.add(context.getString(R.string.ingv));
        Set<String> providers = prefs.getStringSet(context.getString(R.string.providers), sources);
        for (String provider : providers) {
            if (provider.equals(context.getString(R.string.ingv))) {
                return true;
            }
        }
        return false;
    }

    public boolean isEMSCEnabled() {
        Set<String> sources = new HashSet<>();
        sources.add(context.getString(R.string.emsc));
        Set<String> providers = prefs.getStringSet(context.getString(R.string.providers), sources);
        for (String provider : providers) {
            if (provider.equals(context.getString(R.string.emsc))) {
                return true;
            }
        }
        return false;
    }

    public boolean isUSGSEnabled() {
        Set<String> sources = new HashSet<>();
        sources.add(context.getString(R.string.usgs));
        Set<String> providers = prefs.getStringSet(context.getString(R.string.providers), sources);
        for (String provider : providers) {
            if (provider.equals(context.getString(R.string.usgs))) {
                return true;
            }
        }
        return false;
    }

    public boolean isGeoNetEnabled() {
        Set<String> sources = new HashSet<>();
        sources.add(context.getString(R.string.geonet));
        Set<String> providers = prefs.getStringSet(context.getString(R.string.providers), sources);
        for (String provider : providers) {
            if (provider.equals(context.getString(R.string.geonet))) {
                return true;
            }
        }
        return false;
    }

    public boolean isIRISEnabled() {
        Set<String> sources = new HashSet<>();
        sources.add(context.getString(R.string.iris));
        Set<String> providers = prefs.getStringSet(context.getString(R.string.providers), sources);
        for (String provider : providers) {
            if (provider.equals(context.getString(R.string.iris))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The boolean switches from here on read resource keys with a fixed default, and those
     * defaulting to true, such as instant search, map circles or chart zoom, stay on until the
     * user turns them off.
     */
    public boolean isTsunamiAlertsEnabled() {
        return prefs.getBoolean(context.getString(R.string.ALERTSERVICETSUNAMI), false);
    }

    public boolean isEarthquakeAlertsEnabled() {
        return prefs.getBoolean(context.getString(R.string.alert_earthquake_key), false);
    }

    public boolean isFilterByPositionEnabled() {
        return prefs.getBoolean(context.getString(R.string.FILTERPOSITION), false);
    }

    public boolean isReceiveUpdatesEnabled() {
        return prefs.getBoolean(context.getString(R.string.key_updates), false);
    }

    public boolean isNightModeEnabled() {
        return prefs.getBoolean(context.getString(R.string.night_mode_key), false);
    }

    public boolean isElapsedTimeEnabled() {
        return prefs.getBoolean(context.getString(R.string.elapsedtime_key), false);
    }

    public boolean isInstantSearchEnabled() {
        return prefs.getBoolean(context.getString(R.string.instant_search), true);
    }

    public boolean isEvidenceMatchEnabled() {
        return prefs.getBoolean(context.getString(R.string.evidence_match_key), true);
    }

    public boolean isHybridMapEnabled() {
        return prefs.getBoolean(context.getString(R.string.maptype_key), false);
    }

    public boolean isReplaceMarkersEnabled() {
        return prefs.getBoolean(context.getString(R.string.replacemarker_key), false);
    }

    public boolean isMapCircleEnabled() {
        return prefs.getBoolean(context.getString(R.string.mapcircle_key), true);
    }

    public boolean isCircleAnimationEnabled() {
        return prefs.getBoolean(context.getString(R.string.animatecircle_key), true);
    }

    public boolean isAutoCenterEnabled() {
        return prefs.getBoolean(context.getString(R.string.centermapauto_key), true);
    }

    public boolean isShowPlatesEnabled() {
        return prefs.getBoolean(context.getString(R.string.show_plates_key), false);
    }

    public boolean isAutoZoomEnabled() {
        return prefs.getBoolean(context.getString(R.string.zoommapauto_key), true);
    }

    public boolean isBothAxisEnabled() {
        return prefs.getBoolean(context.getString(R.string.charthbothaxis_key), false);
    }

    public boolean isHorizontalLinesEnabled() {
        return prefs.getBoolean(context.getString(R.string.charthoriz_key), false);
    }

    public boolean isVerticalLinesEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartvertical_key), false);
    }

    public boolean isDynamicColorEnabled() {
        return prefs.getBoolean(context.getString(R.string.dynamic_color_key), true);
    }

    public boolean isCapitalizeEnabled() {
        return prefs.getBoolean(context.getString(R.string.capital_key), false);
    }

    public boolean isAutoMonitorOnChargeEnabled() {
        return prefs.getBoolean(context.getString(R.string.autostartoncharging_key), false);
    }

    public boolean isMonitoringAlertsEnabled() {
        return prefs.getBoolean(context.getString(R.string.monitoralert_key), true);
    }

    public boolean isMonitoringNotificationEnabled() {
        return prefs.getBoolean(context.getString(R.string.monitorasnot_key), true);
    }

    public boolean isAutoMergeEnabled() {
        return prefs.getBoolean(context.getString(R.string.duplicated_merge_results_key), true);
    }

    public boolean isNewEventHighlightingEnabled() {
        return prefs.getBoolean(context.getString(R.string.highlight_new_event), true);
    }

    public boolean isChartColorCloningEnabled() {
        return prefs.getBoolean(context.getString(R.string.charts_color_clone), true);
    }

    public boolean isChartPointsEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartpoints_key), false);
    }

    public boolean isChartFilled() {
        return prefs.getBoolean(context.getString(R.string.chartfilled_key), false);
    }

    public boolean isChartLineRoundEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartroundline_key), true);
    }

    public boolean isChartZoomEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartzoom_key), true);
    }

    public boolean isChartTouchEnabled() {
        return prefs.getBoolean(context.getString(R.string.charttouch_key), true);
    }

    public boolean isChartDoubleTapEnabled() {
        return prefs.getBoolean(context.getString(R.string.chartdoubletap_key), false);
    }

    /**
     * Falls back to the pattern held in the pref_time_format resource when unset.
     */
    public String getTimeFormat() {
        return prefs.getString(context.getString(R.string.time_format_key), context.getString(R.string.pref_time_format));
    }

    /**
     * Returns a combined pattern: the stored or default date pattern, then one space, then the
     * time pattern from getTimeFormat.
     */
    public String getDateFormat() {
        return prefs.getString(context.getString(R.string.date_format_key), context.getString(R.string.pref_date_format)) + " " + getTimeFormat();
    }

    /**
     * The default string equals Formatter's US sample, so an unset preference selects English
     * separators there.
     */
    public String getNumbersFormat() {
        return prefs.getString(context.getString(R.string.precision_key), "1,234.56");
    }

    public String getUnit() {
        return prefs.getString(context.getString(R.string.units_distance), "km");
    }

    public String getChartsOrder() {
        return prefs.getString(PREFS_UI_STATUS, null);
    }

    public void saveChartsOrder(String order) {
        editor.putString(PREFS_UI_STATUS, order);
        editor.apply();
    }

    /**
     * Stored as a URI string, and when unset the system default notification sound URI is used.
     */
    public Uri getSoundAlertsUri() {
        return Uri.parse(prefs.getString(context.getString(R.string.ALERTSOUNDS), Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

    /**
     * The setting is stored as an integer in tenths of magnitude, so the default 25 becomes 2.5
     * and a stored 47 becomes 4.7.
     */
    public double getLowerMagnitudeThreshold() {
        return prefs.getInt(context.getString(R.string.magnitude_key), 25) / 10d;
    }

    public int getResultsLimit() {
        return prefs.getInt(context.getString(R.string.results_limit_key), 100);
    }

    public int getZoomInLevel() {
        return prefs.getInt(context.getString(R.string.zoom_in_level_key), 12);
    }

    public int getZoomOutLevel() {
        return prefs.getInt(context.getString(R.string.zoom_out_level_key), 4);
    }

    /**
     * Read from a constant key rather than a resource key, and defaults to 60000 when unset.
     */
    public int getSensorDelay() {
        return prefs.getInt(SHARED_SENSOR_DELAY_KEY, 60000);
    }

    public int getSensorSensibilityThreshold() {
        return prefs.getInt(context.getString(R.string.monitor_sensibility_key), 5);
    }

    /**
     * Nothing in this class increments the count; saveSessionCount simply overwrites it with the
     * value it is given.
     */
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
     * Uses the same tenths encoding as getLowerMagnitudeThreshold, so the default 40 gives 4.0.
     */
    public double getMagnitudeThresholdAlerts() {
        return prefs.getInt(context.getString(R.string.magthreshold_alert_key), 40) / 10d;
    }

    /**
     * Stored as a long under an internal key, and returns 0 when saveUpdateTimeStamp has never
     * run.
     */
    public long getUpdateTimeStamp() {
        return prefs.getLong(PREF_LAST_EVENT_TIME, 0L);
    }

    public void saveUpdateTimeStamp(long value) {
        editor.putLong(PREF_LAST_EVENT_TIME, value);
        editor.apply();
    }
}
