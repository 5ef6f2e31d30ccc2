/*
 * Maps stored notification preferences onto Firebase Cloud Messaging topic subscriptions: one
 * topic for tsunamis and one per earthquake source. updateState reapplies both kinds. Each Context
 * overload reads its flag from App and passes it to the boolean overload, which sends the
 * requests. No state is kept here, so every call issues a subscribe or unsubscribe for each topic
 * it covers.
 */
package com.lanbelix;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.Fdsn;

/**
 * Keeps messaging topic subscriptions in line with stored notification preferences.
 */
public final class NotificationSubscriber {

    //-- constants --
    public static final String TOPIC_TSUNAMI = "tsunami-ioc";
    /**
     * There is one earthquake topic per data source, and setEarthquake pairs each topic with an
     * Fdsn source name.
     */
    public static final String TOPIC_EARTHQUAKES_USGS = "earthquake-alerts-usgs-v2";
    public static final String TOPIC_EARTHQUAKES_EMSC = "earthquake-alerts-emsc-v2";
    public static final String TOPIC_EARTHQUAKES_INGV = "earthquake-alerts-ingv-v2";
    public static final String TOPIC_EARTHQUAKES_GEONET = "earthquake-alerts-geonet-v2";
    public static final String TOPIC_EARTHQUAKES_IRIS = "earthquake-alerts-iris-v2";

    //-- public static methods --
    public static void updateState(Context context) {

        // The two kinds are independent, so their order does not matter.
        setEarthquake(context);
        setTsunami(context);
    }

    public static void setEarthquake(Context context) {

        // The global earthquake flag stored in App.
        boolean enabled = App.getInstance(context).hasEarthquakeNotification();

        setEarthquake(context, enabled);
    }

    /**
     * A source topic is subscribed only when both its own source preference and the global flag
     * are on. Otherwise it is unsubscribed, so a false flag drops all five.
     */
    public static void setEarthquake(Context context, boolean enabled) {

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();

        App app = App.getInstance(context);

        // For example, with the flag on and EMSC turned off, the EMSC topic is unsubscribed while
        // USGS still follows its own source setting.
        if (app.hasSource(Fdsn.SOURCE_NAME_USGS) && enabled) {
            messaging.subscribeToTopic(TOPIC_EARTHQUAKES_USGS);
        } else {
            messaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_USGS);
        }

        if (app.hasSource(Fdsn.SOURCE_NAME_EMSC) && enabled) {
            messaging.subscribeToTopic(TOPIC_EARTHQUAKES_EMSC);
        } else {
            messaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_EMSC);
        }

        if (app.hasSource(Fdsn.SOURCE_NAME_INGV) && enabled) {
            messaging.subscribeToTopic(TOPIC_EARTHQUAKES_INGV);
        } else {
            messaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_INGV);
        }

        if (app.hasSource(Fdsn.SOURCE_NAME_GEONET) && enabled) {
            messaging.subscribeToTopic(TOPIC_EARTHQUAKES_GEONET);
        } else {
            messaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_GEONET);
        }

        if (app.hasSource(Fdsn.SOURCE_NAME_IRIS) && enabled) {
            messaging.subscribeToTopic(TOPIC_EARTHQUAKES_IRIS);
        } else {
            messaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_IRIS);
        }
    }

    public static void setTsunami(Context context) {

        // Tsunami alerts depend only on this flag; no source is checked.
        boolean enabled = App.getInstance(context).hasTsunamiNotification();

        setTsunami(enabled);
    }

    public static void setTsunami(boolean enabled) {

        setState(TOPIC_TSUNAMI, enabled);
    }


    /**
     * A request is sent on every call whatever the current subscription, so repeated calls simply
     * re-sync the topic.
     */
    public static void setState(String topic, boolean enabled) {

        // subscribeToTopic and unsubscribeFromTopic return a Task at once, and the change
        // completes asynchronously.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();

        if (enabled) {
            messaging.subscribeToTopic(topic);
        } else {
            messaging.unsubscribeFromTopic(topic);
        }
    }
}
