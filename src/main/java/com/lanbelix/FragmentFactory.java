/*
 * Builds the fragment for a numeric screen type. For most types it casts the given
 * AppFragmentContext to the context class that fragment expects and passes it to that fragment's
 * newInstance. The about and seismograph alarm screens are built without the context. The credits
 * and privacy policy screens are web pages built from a fixed address, so the context argument
 * goes unused for them. Types are tested in a fixed if-else order, and an unmatched type throws
 * IllegalArgumentException.
 */
package com.lanbelix;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.web.WebFragment;
import com.lanbelix.common.web.WebFragmentContext;
import com.lanbelix.common.web.WebModel;

/**
 * A fragment factory.
 */
public final class FragmentFactory {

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
    public static int TYPE_MAP = 11;
    public static int TYPE_SEISMOGRAPH_ALARM = 12;
    public static int TYPE_NOTIFICATION_LOCATION_MAP = 13;
    public static int TYPE_NOTIFICATION_LOCATION_DETAIL = 14;
    public static int TYPE_PREFERENCE = 15;
    /**
     * No initializer, so its value is the int default of 0.
     */
    public static int TYPE_PRIVACY_POLICY;

    /**
     * The context must be an instance of the class cast for the given type, or a
     * ClassCastException is thrown; for example, TYPE_EARTHQUAKE_LIST (8) needs an
     * EarthquakeListFragmentContext.
     */
    public static Fragment create(int type, AppFragmentContext context) {

        if (type == TYPE_EARTHQUAKE_LIST) {

            return EarthquakeListFragment.newInstance((EarthquakeListFragmentContext) context);

        } else if (type == TYPE_DETAIL) {

            return DetailFragment.newInstance((DetailFragmentContext) context);

        } else if (type == TYPE_MAP) {

            return MapFragment.newInstance((MapFragmentContext) context);

        } else if (type == TYPE_STATISTICS) {

            return StatisticsFragment.newInstance((StatisticsFragmentContext) context);

        } else if (type == TYPE_CHAT) {

            return ChatFragment.newInstance((ChatFragmentContext) context);

        } else if (type == TYPE_COMMENT) {

            return CommentFragment.newInstance((CommentFragmentContext) context);

        } else if (type == TYPE_TSUNAMI) {

            // The tsunami screen reuses the generic web fragment with the caller's
            // WebFragmentContext, while credits and privacy policy build their own context.
            return WebFragment.newInstance((WebFragmentContext) context);

        } else if (type == TYPE_SEISMOGRAPH) {

            return SeismographFragment.newInstance((SeismographFragmentContext) context);

        } else if (type == TYPE_SEISMOGRAPH_ALARM) {

            return new SeismographAlarmFragment();

        } else if (type == TYPE_NOTIFICATION_LOCATION_MAP) {

            return NotificationLocationMapFragment.newInstance((NotificationLocationMapFragmentContext) context);

        } else if (type == TYPE_NOTIFICATION_LOCATION_DETAIL) {

            return NotificationLocationDetailFragment.newInstance((NotificationLocationDetailFragmentContext) context);

        } else if (type == TYPE_ABOUT) {

            return new AboutFragment();

        } else if (type == TYPE_PRIVACY_POLICY) {

            return createPrivacyPolicy();

        } else if (type == TYPE_SOURCES) {

            return SourcesFragment.newInstance((SourcesFragmentContext) context);

        } else if (type == TYPE_CREDITS) {

            return createCredits();

        } else if (type == TYPE_PREFERENCE) {

            return PreferenceFragment.newInstance((PreferenceFragmentContext) context);
        }

        throw new IllegalArgumentException("Unexpected value: " + type);
    }

    @NonNull
    private static Fragment createPrivacyPolicy() {

        // The address is fixed; it is wrapped in a WebModel and handed to WebFragment through a
        // new WebFragmentContext.
        String policyUrl = "https://docs-host.example/earthquake-pro-policy.html";

        WebModel model = new WebModel(policyUrl);
        return WebFragment.newInstance(new WebFragmentContext(model));
    }

    @NonNull
    private static Fragment createCredits() {

        String url = "https://docs-host.example/earthquake-pro-credits.html";

        WebModel model = new WebModel(url);
        return WebFragment.newInstance(new WebFragmentContext(model));
    }
}
