/*
 * Handles the result of a last-known-location lookup for a LocationBridge. A known location is
 * pushed straight to the bridge. When there is none, a single fresh high-accuracy update is
 * requested and delivered to the bridge's own location callback.
 */
package app.bridge;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LastLocationListener implements OnCompleteListener<Location> {
	public final LocationBridge bridge;

	@Override public final void onComplete(Task<Location> task) {
		Location location = task.getResult();
		if (location == null) {
			// No last known location: register for a single high-accuracy update
			LocationRequest request = new LocationRequest();
			request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Zero intervals combined with a limit of one update ask for one fix as soon as
			// possible, after which the request ends by itself.
			request.setInterval(0L);
			request.setFastestInterval(0L);
			request.setNumUpdates(1);
			Activity activity = bridge.activity;
			FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(activity);
			// The client is stored on the bridge next to its callback, which receives the fix on
			// this thread's looper.
			bridge.locationClient = client;
			LocationCallback callback = bridge.locationCallback;
			Looper looper = Looper.myLooper();
			client.requestLocationUpdates(request, callback, looper);
		} else {
			LocationBridge.pushLocation(bridge, location);
		}
	}

	public LastLocationListener(LocationBridge bridge) {
		this.bridge = bridge;
	}
}
