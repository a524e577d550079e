// Stand-in for Google Play services' FusedLocationProviderClient (not served by the registries here,
// and it needs the device's Google services): it works on Android's own LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
	private final LocationManager manager;

	public FusedLocationProviderClient(Activity activity) {
		manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Completes at once with the last GPS fix, or the network fix when GPS has none, instead of
	 * Play services' fused estimate.
	 */
	public Task<Location> getLastLocation() {
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return new Task<>(location);
	}

	public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
		// Uses GPS only for high accuracy with GPS on. Play services fuses its providers instead.
		final String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		manager.requestLocationUpdates(provider, request.interval, 0, new LocationListener() {
			int delivered = 0;

			@Override
			public void onLocationChanged(Location location) {
				if (++delivered >= request.numUpdates) {
					manager.removeUpdates(this);
				}
				callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, looper);
		return new Task<>(null);
	}
}
