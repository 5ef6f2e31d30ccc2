package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps SDK's CameraPosition: the point the plain map centres and its zoom.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
