package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps SDK's Marker: a marker kept by the plain map until removed.
 */
public final class Marker {
	final String id;
	final MarkerOptions options;
	private final MapOverlays overlays;

	Marker(String id, MarkerOptions options, MapOverlays overlays) {
		this.id = id;
		this.options = options;
		this.overlays = overlays;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void remove() {
		overlays.remove(this);
	}
}
