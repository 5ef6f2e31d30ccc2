/*
 * Activity base that keeps the device location current while the activity is visible. Location
 * updates start in onStart and stop in onStop, using a callback the subclass creates in onCreate;
 * if neither fine nor coarse permission is held, starting does nothing. Once the enter animation
 * finishes, a snack bar offers to request fine location permission, and the permission result
 * retries starting updates. The client, request and callback are shared by start and stop, so stop
 * removes the same callback that start registered.
 */
package com.lanbelix.common.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lanbelix.common.R;
import com.lanbelix.common.core.AppActivity;

public abstract class LocalisableActivity extends AppActivity {
    /**
     * Request timing in milliseconds: updates about every 5000 ms, never faster than every 1000
     * ms, and at most 5 updates per request.
     */
    private static final int LOCATION_REQUEST_INTERVAL = 5000;
    private static final int LOCATION_REQUEST_LOW_INTERVAL = 1000;
    private static final int LOCATION_REQUEST_NUM_UPDATES = 5;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    @Override
    public LocalisableActivityContext getAppActivityContext() {
        return (LocalisableActivityContext) super.getAppActivityContext();
    }

    @Override
    protected LocalisableActivityContext onInitialiseContext() {
        return new LocalisableActivityContext();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        onRequestLocalisationPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startLocationUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate because the callback's constructor reads
        // getAppActivityContext.
        locationCallback = onCreateLocationProviderCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    protected void startLocationUpdates() {
        int finePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (finePermission != PackageManager.PERMISSION_GRANTED && coarsePermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // With a null Looper, results arrive on the calling thread's looper, here the main thread.
        getFusedLocationProviderClient().requestLocationUpdates(getLocationRequest(), locationCallback, null /* Looper */);
    }

    protected LocationRequest getLocationRequest() {
        if (locationRequest == null) {
            LocationRequest.Builder builder = new LocationRequest.Builder(LOCATION_REQUEST_INTERVAL);
            // After five results the request ends; onStart registers it again, so a later return
            // to the activity gets up to five more fixes.
            builder = builder.setMaxUpdates(LOCATION_REQUEST_NUM_UPDATES);
            builder = builder.setMinUpdateIntervalMillis(LOCATION_REQUEST_LOW_INTERVAL);
            locationRequest = builder.build();
        }
        return locationRequest;
    }

    protected void stopLocationUpdates() {
        getFusedLocationProviderClient()
                .removeLocationUpdates(locationCallback);
    }

    protected FusedLocationProviderClient getFusedLocationProviderClient() {
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        }
        return fusedLocationProviderClient;
    }

    /**
     * Skips the prompt when fine permission is already held or when the system asks for a
     * rationale to be shown first; otherwise the snack bar's action button makes the actual
     * request, with request code 0.
     */
    protected void onRequestLocalisationPermission() {
        int finePermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        );
        final boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        );
        if (finePermission == PackageManager.PERMISSION_GRANTED || showRationale) {
            return;
        }
        createSnackBar(R.string.accept_location_permission_to_view_distance, R.string.continue_action, view -> {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    0
            );
        });
    }

    protected abstract LocalisableActivityCallback onCreateLocationProviderCallback();
}
