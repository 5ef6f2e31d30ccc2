package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Stand-in for Google Maps SDK's PolylineOptions: the points, width in pixels, colour and
 * visibility of a line.
 */
public final class PolylineOptions {
	final ArrayList<LatLng> points = new ArrayList<>();
	float width = 10.0f;
	int color = Color.BLACK;
	boolean visible = true;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
