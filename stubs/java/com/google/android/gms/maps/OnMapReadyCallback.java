package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps SDK's OnMapReadyCallback: told by MapView.getMapAsync when the plain
 * map can be used.
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
