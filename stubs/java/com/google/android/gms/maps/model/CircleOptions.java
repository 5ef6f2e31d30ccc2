/*
 * Holds what the plain map draws a circle from; the SDK's defaults of a 10 px black stroke and
 * clear fill are kept, but its visibility, z-index and click options are absent.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * Stand-in for Google Maps SDK's CircleOptions: centre, radius in metres, stroke and fill.
 */
public final class CircleOptions {
	LatLng center;
	double radius;
	float strokeWidth = 10.0f;
	int strokeColor = Color.BLACK;
	int fillColor = Color.TRANSPARENT;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public CircleOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}
}
