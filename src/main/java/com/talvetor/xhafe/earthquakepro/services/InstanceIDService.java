/*
 * When Firebase reports a refreshed instance token, it re-subscribes to messaging topics for each
 * alert source the user has switched on in the default shared preferences. Each of the four
 * boolean checks defaults to false, so a missing preference means no subscription. It only ever
 * subscribes. A source the user turned off is not unsubscribed here.
 */
package com.talvetor.xhafe.earthquakepro.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvetor.xhafe.earthquakepro.R;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class InstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);

        if (sp.getBoolean(getString(R.string.alert_usgs_key), false)) {
            FirebaseMessaging.getInstance().subscribeToTopic("earthquake-alerts-usgs");
        }

        if (sp.getBoolean(getString(R.string.alert_emsc_key), false)) {
            FirebaseMessaging.getInstance().subscribeToTopic("earthquake-alerts-emsc");
        }

        if (sp.getBoolean(getString(R.string.alert_ingv_key), false)) {
            FirebaseMessaging.getInstance().subscribeToTopic("earthquake-alerts-ingv");
        }

        if (sp.getBoolean(getString(R.string.ALERTSERVICETSUNAMI), false)) {
            FirebaseMessaging.getInstance().subscribeToTopic("tsunami-ioc");
        }

    }
}
