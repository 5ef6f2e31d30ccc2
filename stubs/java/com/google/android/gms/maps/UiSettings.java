package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps SDK's UiSettings: the plain map draws no location button and no map
 * toolbar, so both settings are accepted and have no effect.
 */
public final class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setMapToolbarEnabled(boolean enabled) {
	}
}
