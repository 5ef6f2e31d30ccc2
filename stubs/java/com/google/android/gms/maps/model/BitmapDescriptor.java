package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps SDK's BitmapDescriptor: a marker icon, here only the hue its dot is
 * drawn in.
 */
public final class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
