package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps SDK's BitmapDescriptorFactory: default markers by hue (degrees of the
 * colour wheel).
 */
public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_ORANGE = 30.0f;
	public static final float HUE_YELLOW = 60.0f;
	public static final float HUE_GREEN = 120.0f;
	public static final float HUE_VIOLET = 270.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
