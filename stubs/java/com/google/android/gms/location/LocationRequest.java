package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: the fastest interval and the number of fixes
 * wanted, which the stand-in client applies to Android's LocationManager.
 */
public final class LocationRequest {
	final long minUpdateIntervalMillis;
	final int maxUpdates;

	private LocationRequest(Builder builder) {
		this.minUpdateIntervalMillis = builder.minUpdateIntervalMillis;
		this.maxUpdates = builder.maxUpdates;
	}

	public static final class Builder {
		private long minUpdateIntervalMillis;
		private int maxUpdates = Integer.MAX_VALUE;

		/**
		 * Updates are wanted about every intervalMillis, and by default no faster.
		 */
		public Builder(long intervalMillis) {
			this.minUpdateIntervalMillis = intervalMillis;
		}

		public Builder setMaxUpdates(int maxUpdates) {
			this.maxUpdates = maxUpdates;
			return this;
		}

		public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
			this.minUpdateIntervalMillis = minUpdateIntervalMillis;
			return this;
		}

		public LocationRequest build() {
			return new LocationRequest(this);
		}
	}
}
