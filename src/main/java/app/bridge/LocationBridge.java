/*
 * Gives page script one-shot access to the device's last known location. getLastLocation stores
 * the names of the page's success and error functions and then starts a permission request for
 * coarse and fine location. When permission is granted, the listener checks that the GPS or
 * network provider is on and asks the fused client for the last location. Otherwise it reports an
 * error and opens the location settings. Results reach the page as script text built from the
 * stored callback names and run in the WebView, so the names must be stored before request() runs.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import app.permission.PermissionRequester;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.garberel.agent.WebView.WebView;

public final class LocationBridge {

public Activity activity;

public WebView webView;

public FusedLocationProviderClient locationClient;

public PermissionRequester permissionRequester;

/**
 * Names of page functions that sendError and pushLocation call with two arguments; each must be an
 * expression that can be called.
 */
public String successCallback = "";
public String errorCallback = "";

// Constructor
//---------------------------------------------------------------------------------------
public LocationBridge(Activity activity, WebView webView) {
	this.activity = activity;
	this.webView = webView;

	// The client and the requester are built once per bridge and reused by every getLastLocation
	// call.
	locationClient = LocationServices.getFusedLocationProviderClient(activity);
	permissionRequester = new PermissionRequester(
			activity,
			activity.getApplicationContext(),
			new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
			}, new PermissionRequester.PermissionListener() {

		@Override
		public void onGranted() {
			// The provider check and the location lookup run only above Lollipop.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				final LocationManager locmgr = (LocationManager) LocationBridge.this.activity.getSystemService(Activity.LOCATION_SERVICE);
				// One enabled provider is enough: GPS or network.
				final boolean isEnabled =
						locmgr.isProviderEnabled(LocationManager.GPS_PROVIDER) || locmgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						? true
						: false;
				if (isEnabled) {
					// requests the last known location and delivers it to the listener on the main thread
					final LastLocationListener listener = new LastLocationListener(LocationBridge.this);
					locationClient.getLastLocation().addOnCompleteListener(listener);
				} else {
					// The page gets the error first, and only then does the settings screen open.
					sendError("Please turn on Location !");
					final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					LocationBridge.this.activity.startActivity(intent);
				}
			}
		}

		@Override
		public void onDenied() {
			sendError("Location permission access denied !");

		}
	});
}
//=======================================================================================

	@JavascriptInterface
	public void getLastLocation(String cb_success, String cb_error) {
		// Replaces the callbacks of any earlier call, so overlapping calls all report to the
		// latest pair.
		successCallback = cb_success;
		errorCallback = cb_error;

		permissionRequester.request();
	}

	public LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {

			// The last entry of the batch is taken as the newest; an empty batch passes null to
			// pushLocation.
			final Location location = locationResult.getLocations().size() == 0 ? null
					: locationResult.getLocations().get(locationResult.getLocations().size() - 1);
			pushLocation(LocationBridge.this, location);

		}
	};

	public final void sendError(String msg) {
		// The script calls errorCallback with two backquoted string arguments, the code 0 and the
		// message, e.g. onErr with "0" and "Location permission access denied !".
		webView.executeScript(
				errorCallback + "("
						+ "`" + 0 + "`,"
						+ "`" + msg + "`"
						+ ");");

	}
	/**
	 * Takes the bridge as a parameter so that callers outside the instance, such as
	 * LastLocationListener, can use it; latitude and longitude are sent in their Java string form,
	 * e.g. onOk with "12.5" and "77.25".
	 */
	public static void pushLocation(LocationBridge locationManager, Location location) {
		locationManager.webView.executeScript(
				locationManager.successCallback + "("
						+ "`" + location.getLatitude() + "`,"
						+ "`" + location.getLongitude() + "`"
						+ ");");

	}

}
