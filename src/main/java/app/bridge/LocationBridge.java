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

import com.google.android.gms.location.LocationResult;
import com.garberel.agent.WebView.WebView;

import t2.r_2;
import t2.x_2;

public final class LocationBridge {

public Activity activity;

public WebView webView;

public n2.a_2 locationClient;

public PermissionRequester permissionRequester;

public String successCallback = "";
public String errorCallback = "";

// Constructor
//---------------------------------------------------------------------------------------
public LocationBridge(Activity activity, WebView webView) {
	this.activity = activity;
	this.webView = webView;

	locationClient = new n2.a_2(activity);
	permissionRequester = new PermissionRequester(
			activity,
			activity.getApplicationContext(),
			new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
			}, new PermissionRequester.PermissionListener() {

		@Override
		public void onGranted() {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				final LocationManager locmgr = (LocationManager) LocationBridge.this.activity.getSystemService(Activity.LOCATION_SERVICE);
				final boolean isEnabled =
						locmgr.isProviderEnabled(LocationManager.GPS_PROVIDER) || locmgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						? true
						: false;
				if (isEnabled) {
					// requests the last known location and delivers it to the listener on the main thread
					final w1.c_2 api = locationClient;
					final x1.n_2.a_2 builder = new x1.n_2.a_2<>();
					builder.a = new p4.c_2(api);
					builder.d = 2414;
					final t2.i_2 task = api.b(0, builder.a());
					final LocationListener listener = new LocationListener(LocationBridge.this);
					final x_2 taskImpl = (x_2) task;
					final d2.a_2 executor = t2.k_2.a;
					taskImpl.b.a(new r_2<>(executor, listener));
					taskImpl.r();
				} else {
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
		successCallback = cb_success;
		errorCallback = cb_error;

		permissionRequester.request();
	}

	public n2.c_2 locationCallback = new n2.c_2() {
		@Override
		public void a(LocationResult locationResult) {

			final Location location = locationResult.l.size() == 0 ? null
					: locationResult.l.get(locationResult.l.size() - 1);
			pushLocation(LocationBridge.this, location);

		}
	};

	public final void sendError(String msg) {
		webView.executeScript(
				errorCallback + "("
						+ "`" + 0 + "`,"
						+ "`" + msg + "`"
						+ ");");

	}
	public static void pushLocation(LocationBridge locationManager, Location location) {
		locationManager.webView.executeScript(
				locationManager.successCallback + "("
						+ "`" + location.getLatitude() + "`,"
						+ "`" + location.getLongitude() + "`"
						+ ");");

	}

}
