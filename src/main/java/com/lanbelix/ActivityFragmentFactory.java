/*
 * Turns an integer screen code into a new Fragment, so activities can open any app screen through
 * one call. Most codes cast the supplied AppFragmentContext to the subtype that the matching
 * fragment's newInstance expects, and that fragment reads its settings back from it. The alarm and
 * about screens are built with no context. The privacy policy and credits screens are web
 * fragments whose context is built here around a fixed page address. The codes run from 0 to 17,
 * one per screen, and must stay distinct because create tests them in turn and returns on the
 * first match.
 */
package com.lanbelix;

import androidx.fragment.app.Fragment;

import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.core.WebFragment;
import com.lanbelix.common.core.WebFragmentContext;
import com.lanbelix.common.core.WebModel;

public final class ActivityFragmentFactory {
    /**
     * Screen codes passed to create: values 0 to 17 with no gaps, each matched by exactly one
     * branch below.
     */
    public static int TYPE_PRIVACY_POLICY = 0;
    public static int TYPE_SOURCES = 1;
    public static int TYPE_CREDITS = 2;
    public static int TYPE_ABOUT = 3;
    public static int TYPE_CHAT = 4;
    public static int TYPE_COMMENT = 5;
    public static int TYPE_SEISMOGRAPH = 6;
    public static int TYPE_STATISTICS = 7;
    public static int TYPE_EARTHQUAKE_LIST = 8;
    public static int TYPE_TSUNAMI = 9;
    public static int TYPE_DETAIL = 10;
    public static int TYPE_NEARBY = 11;
    public static int TYPE_MAP = 12;
    public static int TYPE_GLOBE = 13;
    public static int TYPE_SEISMOGRAPH_ALARM = 14;
    public static int TYPE_NOTIFICATION_LOCATION_MAP = 15;
    public static int TYPE_NOTIFICATION_LOCATION_DETAIL = 16;
    public static int TYPE_PREFERENCE = 17;

    /**
     * Returns a fresh fragment for the given code. The caller must pass the context subtype named
     * in the matching branch, e.g. a MapFragmentContext for TYPE_MAP (12); any other subtype fails
     * the cast with ClassCastException. For TYPE_ABOUT, TYPE_SEISMOGRAPH_ALARM,
     * TYPE_PRIVACY_POLICY and TYPE_CREDITS the context is never read, so null is accepted there.
     */
    public static Fragment create(int type, AppFragmentContext appFragmentContext) {
        if (type == TYPE_EARTHQUAKE_LIST) {
            var earthquakeListFragmentContext = (EarthquakeListFragmentContext) appFragmentContext;
            return EarthquakeListFragment.newInstance(earthquakeListFragmentContext);
        } else if (type == TYPE_DETAIL) {
            var detailFragmentContext = (DetailFragmentContext) appFragmentContext;
            return DetailFragment.newInstance(detailFragmentContext);
        } else if (type == TYPE_NEARBY) {
            var nearByFragmentContext = (NearByFragmentContext) appFragmentContext;
            return NearByFragment.newInstance(nearByFragmentContext);
        } else if (type == TYPE_MAP) {
            var mapFragmentContext = (MapFragmentContext) appFragmentContext;
            return MapFragment.newInstance(mapFragmentContext);
        } else if (type == TYPE_GLOBE) {
            var globeFragmentContext = (GlobeFragmentContext) appFragmentContext;
            return GlobeFragment.newInstance(globeFragmentContext);
        } else if (type == TYPE_STATISTICS) {
            var statisticsFragmentContext = (StatisticsFragmentContext) appFragmentContext;
            return StatisticsFragment.newInstance(statisticsFragmentContext);
        } else if (type == TYPE_CHAT) {
            var chatFragmentContext = (ChatFragmentContext) appFragmentContext;
            return ChatFragment.newInstance(chatFragmentContext);
        } else if (type == TYPE_COMMENT) {
            var commentFragmentContext = (CommentFragmentContext) appFragmentContext;
            return CommentFragment.newInstance(commentFragmentContext);
        } else if (type == TYPE_TSUNAMI) {
            // The tsunami page reuses the generic web fragment, so its address comes from the
            // WebModel inside the caller's context rather than being fixed here.
            var webTsunamiFragmentContext = (WebFragmentContext) appFragmentContext;
            return WebFragment.newInstance(webTsunamiFragmentContext);
        } else if (type == TYPE_SEISMOGRAPH) {
            var seismographFragmentContext = (SeismographFragmentContext) appFragmentContext;
            return SeismographFragment.newInstance(seismographFragmentContext);
        } else if (type == TYPE_SEISMOGRAPH_ALARM) {
            return new SeismographAlarmFragment();
        } else if (type == TYPE_NOTIFICATION_LOCATION_MAP) {
            var notificationLocationMapFragmentContext = (NotificationLocationMapFragmentContext) appFragmentContext;
            return NotificationLocationMapFragment.newInstance(notificationLocationMapFragmentContext);
        } else if (type == TYPE_NOTIFICATION_LOCATION_DETAIL) {
            var notificationLocationDetailFragmentContext = (NotificationLocationDetailFragmentContext) appFragmentContext;
            return NotificationLocationDetailFragment.newInstance(notificationLocationDetailFragmentContext);
        } else if (type == TYPE_ABOUT) {
            return new AboutFragment();
        } else if (type == TYPE_PRIVACY_POLICY) {
            return createPrivacyPolicy();
        } else if (type == TYPE_SOURCES) {
            var sourcesFragmentContext = (SourcesFragmentContext) appFragmentContext;
            return SourcesFragment.newInstance(sourcesFragmentContext);
        } else if (type == TYPE_CREDITS) {
            return createCredits();
        } else if (type == TYPE_PREFERENCE) {
            var preferenceFragmentContext = (PreferenceFragmentContext) appFragmentContext;
            return PreferenceFragment.newInstance(preferenceFragmentContext);
        }
        // Reached only for a code outside 0 to 17, e.g. 18 or -1.
        throw new IllegalArgumentException("Unexpected value: " + type);
    }

    /**
     * Needs no caller context because the page address is fixed in the WebModel built here.
     */
    private static Fragment createPrivacyPolicy() {
        var webModel = new WebModel("https://developer.example/earthquake-pro-policy.html");
        var webFragmentContext = new WebFragmentContext(webModel);
        return WebFragment.newInstance(webFragmentContext);
    }

    /**
     * Same construction as createPrivacyPolicy, with the credits page address.
     */
    private static Fragment createCredits() {
        var webModel = new WebModel("https://developer.example/earthquake-pro-credits.html");
        var webFragmentContext = new WebFragmentContext(webModel);
        return WebFragment.newInstance(webFragmentContext);
    }
}
