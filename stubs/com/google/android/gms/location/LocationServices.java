// Stand-in for Google Play services' LocationServices (not served by the registries here).
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
		return new FusedLocationProviderClient(activity);
	}
}
