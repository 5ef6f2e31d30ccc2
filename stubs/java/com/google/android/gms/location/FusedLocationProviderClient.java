package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for Play services' FusedLocationProviderClient: hands on the fixes of Android's
 * LocationManager (its GPS, network and fused providers that exist) instead of the fused location
 * service of a device with Play services.
 */
public final class FusedLocationProviderClient {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

	private final LocationManager locationManager;
	private final HashMap<LocationCallback, LocationListener> listeners = new HashMap<>();

	FusedLocationProviderClient(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Replaces an earlier request of the same callback. A null looper delivers on the calling
	 * thread's looper. After request's maximum number of fixes the updates stop.
	 */
	public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		final LocationListener listener = new LocationListener() {
			private int count;

			@Override
			public void onLocationChanged(Location location) {
				count++;
				if (count >= request.maxUpdates) {
					removeLocationUpdates(callback);
				}
				callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
			}
		};
		listeners.put(callback, listener);
		final List<String> providers = locationManager.getAllProviders();
		for (String provider : PROVIDERS) {
			if (providers.contains(provider)) {
				locationManager.requestLocationUpdates(provider, request.minUpdateIntervalMillis, 0.0f, listener, looper != null ? looper : Looper.myLooper());
			}
		}
		return Tasks.forResult(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		final LocationListener listener = listeners.remove(callback);
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
		return Tasks.forResult(null);
	}
}
