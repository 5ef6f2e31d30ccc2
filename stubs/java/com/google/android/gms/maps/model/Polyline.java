package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps SDK's Polyline: a line kept by the plain map until removed.
 */
public final class Polyline {
	final PolylineOptions options;
	private final MapOverlays overlays;

	Polyline(PolylineOptions options, MapOverlays overlays) {
		this.options = options;
		this.overlays = overlays;
	}

	public void remove() {
		overlays.remove(this);
	}
}
