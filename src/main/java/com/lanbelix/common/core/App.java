/*
 * Holds the process-wide application object that reads and writes the user's settings in the
 * default SharedPreferences and lazily creates shared clients for the database, HTTP, background
 * tasks and local broadcasts. Callers get the single instance through getInstance, usually via an
 * activity's getApp, and then call typed getters whose fallback value applies whenever a key has
 * never been written. Keys come either from the string constants below or from string resources,
 * so changing a resource's value makes its getter read the default again. All setters share one
 * Editor and commit with apply, so a write is visible in memory at once and reaches disk
 * asynchronously.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanbelix.common.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class App {

	/**
	 * Changing any of these key values leaves the data stored under the old key unread, and the
	 * matching getter falls back to its default.
	 */
	private static final String PREFERENCE_OPTION_SESSIONS_COUNT = "SESSIONSCOUNTV2";
	private static final String PREFERENCE_OPTION_DEVICE_UUID = "DEVICE_UUID";
	private static final String PREFERENCE_UPDATED_AFTER_TIME = "UPDATETIME_V3";
	private static final String PREFERENCE_OPTION_UI_STATUS = "UI_STATUS_V3";
	private static final String PREFERENCE_OPTION_SHARED_SENSOR_DELAY_KEY = "SHARED_SENSOR_DELAY_KEY_V2";
	private static final String PREFERENCE_OPTION_HYBRID_MAP = "PREFERENCE_OPTION_HYBRID_MAP";
	private static final String PREFERENCE_OPTION_SHOW_MARKERS = "PREFERENCE_SHOW_MARKERS";
	private static final String PREFERENCE_OPTION_SHOW_SEARCH_BANNER = "SHOW_SEARCH_BANNER";
	private static final String PREFERENCE_OPTION_SHOW_STATS_BANNER = "SHOW_STATS_BANNER";
	private static final String PREFERENCE_SOURCES = "providerskey";
	private static final String PREFERENCE_SOURCES_PRIORITY = "PROVIDERSPRIORITY";


	// =============================================================================================
	private static App app;

	/**
	 * Synchronized lazy creation keeps the context from the first call for the object's whole life
	 * and ignores contexts passed later, which is why AppActivity.getApp passes the application
	 * context.
	 */
	public static synchronized App getInstance(Context context) {
		if (app == null) {
			app = new App(context);
		}

		return app;
	}

	// =============================================================================================
	@SuppressWarnings("all")
	public static void startAppActivity(@NonNull final AppActivity fromActivity,
										@NonNull final Class<?> toActivity,
										boolean canCountSession) {
		// The target is started before the caller is finished, and the session counter is updated
		// between the two.
		final Intent intent = new Intent(fromActivity, toActivity);
		fromActivity.startActivity(intent);

		final App app = fromActivity.getApp();
		final int sessionCount = app.getSessionCount();

		// Counts only while the stored value is at most 5, so the counter stops at 6: from 5 it
		// becomes 6, and at 6 the test fails and nothing more is written.
		if (canCountSession && sessionCount <= 5) {
			app.setSessionCount(sessionCount + 1);
		}

		fromActivity.finish();
	}

	public static String getAppVersion(@NonNull final Context context) {
		try {
			final String packageName = context.getPackageName();
			final PackageManager packageManager = context.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// Formats as code then name in brackets; for example code 42 and name 1.2 give "42
			// (1.2)".
			return String.format("%s (%s)", packageInfo.versionCode, packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException ignored) {
			// Reached only when the package manager cannot find this app's own package name.
			return "N/A";
		}
	}

	// =============================================================================================
	private final Context context;
	private final SharedPreferences sharedPreferences;
	/**
	 * One Editor is created with the object and reused by every setter, getClientId and reset, so
	 * an apply() from any method also commits any other puts still pending on it.
	 */
	private final SharedPreferences.Editor sharedPreferencesEditor;
	private OkHttpClient okHttpClient;
	private AppTaskExecutor appTaskExecutor;
	private LocalBroadcastManager localBroadcastManager;
	private SqLiteClient sqLiteClient;

	public App(@NonNull final Context context) {
		this.context = context;
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Preferences and the shared editor are obtained once here; the clients below stay null
		// until first requested.
		this.sharedPreferencesEditor = sharedPreferences.edit();
	}

	/**
	 * This getter and the three after it synchronize on this instance, so concurrent first calls
	 * still build only one object each; later calls return the cached one.
	 */
	public synchronized SqLiteClient getSqLiteClient() {
		if (sqLiteClient == null) {
			sqLiteClient = new SqLiteClient(context);
		}

		return sqLiteClient;
	}

	public synchronized OkHttpClient getOkHttpClient() {
		if (okHttpClient == null) {
			// The 30 second ping interval makes the client send keep-alive pings on the HTTP/2 and
			// WebSocket connections it opens.
			okHttpClient = new OkHttpClient.Builder()
					.pingInterval(30, TimeUnit.SECONDS)
					.build();
		}

		return okHttpClient;
	}

	public synchronized AppTaskExecutor getAppTaskExecutor() {
		if (appTaskExecutor == null) {
			appTaskExecutor = new AppTaskExecutor();
		}

		return appTaskExecutor;
	}

	public synchronized LocalBroadcastManager getLocalBroadcastManager() {
		if (localBroadcastManager == null) {
			localBroadcastManager = LocalBroadcastManager.getInstance(context);
		}

		return localBroadcastManager;
	}

	// =============================================================================================
	@NonNull
	public String getClientId() {
		// The id is a random UUID made on the first call and persisted, so it stays the same
		// across launches until reset() clears preferences, after which the next call makes a new
		// one.
		final SharedPreferences sharedPreferences = getSharedPreferences();
		String clientId = sharedPreferences.getString(PREFERENCE_OPTION_DEVICE_UUID, null);

		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();
			editor.putString(PREFERENCE_OPTION_DEVICE_UUID, clientId);
			editor.apply();
		}

		return clientId;
	}

	public boolean hasTsunamiNotification() {
		final SharedPreferences preferences = getSharedPreferences();
		// This and the similar boolean getters below read a key named by a string resource and
		// return the given default when the key was never stored, so a true default means the
		// option is on for a new install.
		return preferences.getBoolean(context.getString(R.string.ALERTSERVICETSUNAMI), false);
	}

	public boolean hasEarthquakeNotification() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.alert_earthquake_key), false);
	}

	public boolean hasFilterByLocation() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.FILTERPOSITION), false);
	}

	public boolean hasNightModeCurrent() {
		final Configuration configuration = context.getResources().getConfiguration();
		// Reads the night bit of the system configuration, not a stored preference, so it follows
		// the device theme; AppActivity.isNightMode combines it with the two preferences below.
		return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	public boolean hasNightMode() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.night_mode_key), false);
	}

	public boolean hasAutoNightMode() {
		final SharedPreferences preferences = getSharedPreferences();
		// Defaults to true, so the theme follows the system night setting until the user turns
		// this off.
		return preferences.getBoolean(context.getString(R.string.auto_night_mode_key), true);
	}

	public boolean hasInstantSearch() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.instant_search_key), true);
	}

	public boolean hasMatchHighlight() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.evidence_match_key), true);
	}

	public boolean hasAnimateCircle() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.animatecircle_key), true);
	}

	public void setFilterByPosition(boolean state) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		// Writes the same resource key that hasFilterByLocation reads.
		editor.putBoolean(context.getString(R.string.FILTERPOSITION), state);
		editor.apply();
	}

	public boolean hasInfoSearchBanner() {
		final SharedPreferences preferences = getSharedPreferences();
		// The banner, hybrid map and marker flags use the fixed constant keys above rather than
		// resource keys.
		return preferences.getBoolean(PREFERENCE_OPTION_SHOW_SEARCH_BANNER, true);
	}

	public void setInfoSearchBanner(boolean state) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putBoolean(PREFERENCE_OPTION_SHOW_SEARCH_BANNER, state);
		editor.apply();
	}

	public boolean hasInfoStatBanner() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(PREFERENCE_OPTION_SHOW_STATS_BANNER, true);
	}

	public void setInfoStatBanner(boolean state) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putBoolean(PREFERENCE_OPTION_SHOW_STATS_BANNER, state);
		editor.apply();
	}

	public boolean hasHybridMap() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(PREFERENCE_OPTION_HYBRID_MAP, false);
	}

	public void setHybridMap(boolean state) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putBoolean(PREFERENCE_OPTION_HYBRID_MAP, state);
		editor.apply();
	}

	public boolean hasMarkers() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(PREFERENCE_OPTION_SHOW_MARKERS, true);
	}

	public void setMarkers(boolean state) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putBoolean(PREFERENCE_OPTION_SHOW_MARKERS, state);
		editor.apply();
	}

	public boolean hasCircles() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.mapcircle_key), true);
	}

	public boolean hasPlates() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.show_plates_key), false);
	}

	public void setPlates(boolean state) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		// Uses the same resource key as hasPlates, so what is written here is what hasPlates
		// returns.
		editor.putBoolean(context.getString(R.string.show_plates_key), state);
		editor.apply();
	}

	public boolean hasBothAxisOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.charthbothaxis_key), false);
	}

	public boolean hasHorizontalLinesOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.charthoriz_key), false);
	}

	public boolean hasVerticalLinesOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.chartvertical_key), false);
	}

	public boolean hasLocationNameAllCaps() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.capital_key), false);
	}

	public boolean hasSeismographNotification() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.monitoralert_key), true);
	}

	public boolean hasMerge() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.duplicated_merge_results_key), false);
	}

	public boolean hasHighlightNew() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.highlight_new_event_key), true);
	}

	public boolean hasToolbarColorCloning() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.charts_color_clone), true);
	}

	public boolean hasPointsOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.chartpoints_key), false);
	}

	public boolean hasFillingOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.chartfilled_key), false);
	}

	public boolean hasRoundLineOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.chartroundline_key), true);
	}

	public boolean hasZoomOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.chartzoom_key), true);
	}

	public boolean hasTouchOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.charttouch_key), true);
	}

	public boolean hasDoubleTapOnChart() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.chartdoubletap_key), false);
	}

	public boolean hasDistance() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(context.getString(R.string.distance_list_key), true);
	}

	public String getTimeFormat() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getString(
				context.getString(R.string.time_format_key),
				context.getString(R.string.pref_time_format)
		);
	}

	public String getListTimeFormat() {
		final SharedPreferences preferences = getSharedPreferences();
		final String format = preferences.getString(
				context.getString(R.string.time_format_key),
				context.getString(R.string.pref_time_format)
		);

		// Strips the seconds field for list rows, for example "HH:mm:ss" becomes "HH:mm"; a format
		// without ":ss" comes back unchanged.
		return format.replace(":ss", "");
	}

	public String getDateAndTimeFormat() {
		final SharedPreferences preferences = getSharedPreferences();
		final String dateFormat = preferences.getString(
				context.getString(R.string.date_format_key),
				context.getString(R.string.ee_d_mmm_yyyy)
		);

		// Joins the date pattern and the full time pattern with one space; for example
		// "dd/MM/yyyy" and "HH:mm:ss" give "dd/MM/yyyy HH:mm:ss".
		return dateFormat + " " + getTimeFormat();
	}

	public String getNumberFormat() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getString(context.getString(R.string.precision_key), "1,234.56");
	}

	public String getUnit() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getString(context.getString(R.string.units_distance), "km");
	}

	public boolean isUnitKm() {
		final String unit = getUnit();
		// Only the exact, case-sensitive value "km" counts as kilometres, so any other stored unit
		// returns false, while a null value is treated as kilometres.
		if (unit != null) {
			return unit.equals("km");
		}

		return true;
	}

	public String getStatLayout() {
		final SharedPreferences preferences = getSharedPreferences();
		// The fallback lists seven indices, 0 to 6, comma separated; setStatLayout stores its
		// replacement as one whole string.
		return preferences.getString(PREFERENCE_OPTION_UI_STATUS, "0,1,2,3,4,5,6");
	}

	public void setStatLayout(final String statLayout) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString(PREFERENCE_OPTION_UI_STATUS, statLayout);
		editor.apply();
	}

	public Uri getNotificationSoundUri() {
		final SharedPreferences preferences = getSharedPreferences();
		final String soundPath = preferences.getString(
				context.getString(R.string.ALERTSOUNDS),
				Settings.System.DEFAULT_NOTIFICATION_URI.toString()
		);

		// Falls back to the system default notification sound when no sound was chosen; the stored
		// text is parsed into a Uri again on each call.
		return Uri.parse(soundPath);
	}

	public double getLowerIntensityThreshold() {
		final SharedPreferences preferences = getSharedPreferences();
		// The setting is stored in tenths, so the default 25 yields 2.5 and a stored 37 yields
		// 3.7.
		return preferences.getInt(context.getString(R.string.magnitude_key), 25) / 10.0;
	}

	public int getMapZoomInLevel() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getInt(context.getString(R.string.zoom_in_level_key), 12);
	}

	public int getMapZoomOutLevel() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getInt(context.getString(R.string.zoom_out_level_key), 4);
	}

	public int getSeismographSpeed() {
		final SharedPreferences preferences = getSharedPreferences();
		// Returns 0 until setSeismographSpeed has stored a value.
		return preferences.getInt(PREFERENCE_OPTION_SHARED_SENSOR_DELAY_KEY, 0);
	}

	public void setSeismographSpeed(int delay) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt(PREFERENCE_OPTION_SHARED_SENSOR_DELAY_KEY, delay);
		editor.apply();
	}

	public int getSeismographThreshold() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getInt(context.getString(R.string.monitor_sensibility_key), 4);
	}

	public void setSeismographThreshold(int level) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt(context.getString(R.string.monitor_sensibility_key), level);
		editor.apply();
	}

	public int getSessionCount() {
		final SharedPreferences preferences = getSharedPreferences();
		// Read and incremented by startAppActivity, which stops counting once the value reaches 6.
		return preferences.getInt(PREFERENCE_OPTION_SESSIONS_COUNT, 0);
	}

	public void setSessionCount(int sessionsCount) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putInt(PREFERENCE_OPTION_SESSIONS_COUNT, sessionsCount);
		editor.apply();
	}

	public double getNotificationIntensityThreshold() {
		final SharedPreferences preferences = getSharedPreferences();
		// Also stored in tenths, so the default 40 gives 4.0.
		return preferences.getInt(context.getString(R.string.magthreshold_alert_key), 40) / 10.0;
	}

	public int getNotificationDeltaTime() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getInt(context.getString(R.string.deltatime_key), 3);
	}

	public long getNotificationDeltaTimeInMs() {
		final int notificationDeltaHours = getNotificationDeltaTime();
		// Casting to long before multiplying keeps large hour values from overflowing int; the
		// default 3 hours gives 3 × 3,600,000 = 10,800,000 ms.
		return (long) notificationDeltaHours * 60 * 60 * 1000;
	}

	public Date getUpdatedAfterAsDate() {
		final long updatedAfter = getUpdatedAfter();
		// With nothing stored the value is 0, giving a Date at epoch millisecond zero.
		return new Date(updatedAfter);
	}

	public long getUpdatedAfter() {
		final SharedPreferences preferences = getSharedPreferences();
		return preferences.getLong(PREFERENCE_UPDATED_AFTER_TIME, 0L);
	}

	public void setUpdatedAfter(long updatedAfter) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putLong(PREFERENCE_UPDATED_AFTER_TIME, updatedAfter);
		editor.apply();
	}

	public String getChatNickname() {
		final SharedPreferences preferences = getSharedPreferences();
		// getClientId() is evaluated as the fallback argument on every call, so it runs, and on
		// first use creates and stores the client id, even when a nickname is already saved.
		return preferences.getString(context.getString(R.string.KEY_NICKNAME), getClientId());
	}

	public boolean hasSource(String source) {
		final Set<String> sourceHash = getSources();
		// Returns false for every source when no set has been stored, because getSources then
		// returns an empty set.
		return sourceHash.contains(source);
	}

	public Set<String> getSources() {
		final SharedPreferences preferences = getSharedPreferences();
		// When a set is stored, the one returned is owned by SharedPreferences and must not be
		// modified; callers that need changes go through setSources.
		return preferences.getStringSet(PREFERENCE_SOURCES, new HashSet<>());
	}

	public void setSources(@NonNull final ArrayList<String> sources) {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		// Set.copyOf drops repeated names and throws NullPointerException if the list holds a
		// null.
		editor.putStringSet(PREFERENCE_SOURCES, Set.copyOf(sources));
		editor.apply();
	}

	public HashMap<String, Integer> getSourcePriorityMap() {
		final SharedPreferences preferences = getSharedPreferences();
		// Builds the default order from the first column of each Fdsn.SOURCE_NAMES row, comma
		// separated, for use only when no priority string is stored.
		final StringBuilder value = new StringBuilder();

		for (int i = 0; i < Fdsn.SOURCE_NAMES.length; i++) {
			value.append(Fdsn.SOURCE_NAMES[i][0]);

			if (i < Fdsn.SOURCE_NAMES.length - 1) {
				value.append(",");
			}
		}

		final HashMap<String, Integer> map = new HashMap<>();
		final String savedValue = preferences.getString(PREFERENCE_SOURCES_PRIORITY, value.toString());

		// Each code's position in the comma list becomes its priority, so "A,B,C" maps A to 0, B
		// to 1 and C to 2; a code listed twice keeps its later position, and an empty saved string
		// yields one empty code at 0.
		final String[] savedValueArray = savedValue.split(",");
		for (int i = 0; i < savedValueArray.length; i++) {
			map.put(savedValueArray[i], i);
		}

		return map;
	}

	public String[] getSourcePriorities() {
		// Turns the priority map back into an ordered array: each code lands at its priority index
		// as the extended name from Fdsn.getExtendedSourceName.
		final HashMap<String, Integer> priorityMap = getSourcePriorityMap();
		final String[] sources = new String[priorityMap.size()];

		for (Map.Entry<String, Integer> sourcePriority : priorityMap.entrySet()) {
			final String sourceCode = sourcePriority.getKey();
			final int index = sourcePriority.getValue();
			sources[index] = Fdsn.getExtendedSourceName(sourceCode);
		}

		return sources;
	}

	public void setSourcePriorities(@NonNull final String[] sources) {
		// Reverses getSourcePriorities: each display name is mapped back to its code with
		// Fdsn.getSourceName, and the codes are saved comma-joined in the given order, which
		// getSourcePriorityMap reads back as priorities.
		final String[] savedValue = new String[sources.length];

		for (int i = 0; i < sources.length; i++) {
			final String source = sources[i];
			final String sourceCode = Fdsn.getSourceName(source);
			savedValue[i] = sourceCode;
		}

		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		editor.putString(PREFERENCE_SOURCES_PRIORITY, String.join(",", savedValue));
		editor.apply();
	}

	public void reset() {
		final SharedPreferences.Editor editor = getSharedPreferencesEditor();
		// clear() removes every key in the default preferences, including the client id, session
		// count and source settings, so all getters return their defaults afterwards.
		editor.clear();
		editor.apply();
	}

	// =============================================================================================
	private SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return sharedPreferencesEditor;
	}

	// =============================================================================================
	public static String getIooApiKey() {
		// Returns a fixed string literal; no preference or instance state is read.
		return "$9c3-bde@UPQY$yNzS9Z$h&zUbV-kRC=e?!$gXcg*^p%Hf8vM=G!atUV4t36K$28q@kJEVFV*gN9!c&aA2SBDDR%6yz6mZEy$$B9jh9LfD%6ADxrn$kNJeWvxhag36h&g?fQb_DUYRHx3tZKT*#nUfFF-t#Zj_9SqGSP$nu?b8D$QMg$w7J$75?YH^hpq3fw?@n2Uag5?8?b_URe9*ZbnMF-MkpTHgAAF?+TZ3zq*Cv4kpVjJ%&6*jyGJ#2g3W7v";
	}

	public static String getIooWsApiKey() {
		// Like getIooApiKey, returns a constant literal unchanged.
		return "+&5sg5pQmBs_$^8T=psR8w_4^+%ct_s93UZLQT@?5JeSkgK3fqGpTbtpWVjF&=AqQ$m9H_?bUGTBNV%-+ywV!!$VB@%NjH&$XMuVzCyQ8-*Z4@zXc3e=UaW3det4c+VweG&R33A=9%q95Ux_u&VQad&MTqHFpjfUyrLz*r7?H_-3s8Y_WkJvy-vNP8mVbz!a%LM7V$p7Sgkk?&B_PSMXaAk*#q%LC#HsEnRgA@9q@H^d5dAZ4xP@Fd6e%K&J?MFD";
	}

}
