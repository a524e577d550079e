// Stand-in for Google Play services' LocationCallback (not served by the registries here).
package com.google.android.gms.location;

public abstract class LocationCallback {
	public void onLocationResult(LocationResult result) {
	}
}
