// Stand-in for Google Play services' LocationRequest (not served by the registries here).
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Starts at zero here; Play services starts at balanced power.
	 */
	int priority;
	long interval;
	int numUpdates = Integer.MAX_VALUE;

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	// LocationManager has no fastest interval; the request's interval alone paces the updates
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}
}
