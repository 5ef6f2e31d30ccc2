package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps SDK's MapStyleOptions: holds the style JSON, which the plain map does
 * not render.
 */
public final class MapStyleOptions {
	final String json;

	public MapStyleOptions(String json) {
		this.json = json;
	}
}
