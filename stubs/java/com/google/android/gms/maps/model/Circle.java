package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps SDK's Circle: a circle kept by the plain map until removed.
 */
public final class Circle {
	final CircleOptions options;
	double radius;
	private final MapOverlays overlays;

	Circle(CircleOptions options, MapOverlays overlays) {
		this.options = options;
		this.radius = options.radius;
		this.overlays = overlays;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		overlays.invalidate();
	}

	public void remove() {
		overlays.remove(this);
	}
}
