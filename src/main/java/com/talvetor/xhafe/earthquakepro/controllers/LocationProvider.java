/*
 * Asks the fused location client for a single low-power location fix and hands it to the callback
 * given at construction. That same callback object is passed both when requesting and when
 * removing updates, so stopping cancels only the requests made with it.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Requests the user location
 */
public class LocationProvider {
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * setNumUpdates(1) ends the request after the first fix is delivered, so each start call
     * yields at most one callback.
     */
    private LocationRequest mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_LOW_POWER)
            .setNumUpdates(1)
            .setInterval(60000)
            .setFastestInterval(1000);

    // LocationProvider constructor
    public LocationProvider(Context context, LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    // Request one single location update
    public void startLocationUpdates() {
        if (mFusedLocationClient != null) {
            // A null looper makes callbacks run on the calling thread's looper, so this must be
            // called from a thread that has one, such as the main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
        }
    }

    // Stop location updates
    public void stopLocationUpdates() {
        if (mFusedLocationClient != null) mFusedLocationClient.removeLocationUpdates(locationCallback);
    }
}
