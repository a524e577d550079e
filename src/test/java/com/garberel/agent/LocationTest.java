/*
 * Tests the location bridge with Robolectric's location manager. start() opens the main activity
 * with both location permissions granted or denied and with location and its providers on or off.
 * Each test then checks the script the bridge sends to the page through the success or failure
 * callback name it was given.
 */
package com.garberel.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import app.bridge.LocationBridge;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	static Location place(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static ShadowLocationManager start(boolean permitted, boolean on) {
		MainActivity activity = MainActivityTest.start();
		String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
		if (permitted) {
			shadowOf(activity.getApplication()).grantPermissions(permissions);
		} else {
			shadowOf(activity.getApplication()).denyPermissions(permissions);
		}
		ShadowLocationManager manager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		manager.setLocationEnabled(on);
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		return manager;
	}

	static String lastScript() {
		// Runs pending main-looper tasks first, because the bridge's scripts are posted to the UI
		// thread before they are evaluated.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(MainActivity.webView).getLastEvaluatedJavascript();
	}

	@Test
	public void lastKnownPlaceReachesSuccess() {
		start(true, true).setLastKnownLocation(LocationManager.GPS_PROVIDER, place(1.5, 2.5));
		MainActivity.webView.locationBridge.getLastLocation("ok", "fail");
		// Coordinates come back as template-literal strings, e.g. 1.5 and 2.5 become
		// ok(`1.5`,`2.5`);.
		assertEquals("ok(`1.5`,`2.5`);", lastScript());
	}

	@Test
	public void withoutLastPlaceFirstFixReachesSuccess() {
		ShadowLocationManager manager = start(true, true);
		LocationBridge location = MainActivity.webView.locationBridge;
		location.getLastLocation("ok", "fail");
		// A marker script: a later callback replaces it, and no callback leaves it as the last
		// script.
		MainActivity.webView.evaluateJavascript("none()", null);
		manager.simulateLocation(place(3.5, 4.5));
		assertEquals("ok(`3.5`,`4.5`);", lastScript());
		MainActivity.webView.evaluateJavascript("none()", null);
		manager.simulateLocation(place(5.5, 6.5));
		// Only the first fix reaches the page; the second leaves the marker as the last script.
		assertEquals("none()", lastScript());
	}

	@Test
	public void refusalOrLocationOffReachError() {
		start(true, false);
		MainActivity.webView.locationBridge.getLastLocation("ok", "fail");
		assertEquals("fail(`0`,`Please turn on Location !`);", lastScript());
		// With location off, the bridge also opens the location source settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(MainActivity.instance).getNextStartedActivity().getAction());

		start(false, true);
		MainActivity.webView.locationBridge.getLastLocation("ok", "fail");
		// The code is read from the last permission request, so the test follows whatever code the
		// bridge used; answer() denies every permission that was asked.
		MainActivityTest.answer(MainActivity.instance, shadowOf(MainActivity.instance).getLastRequestedPermission().requestCode, PackageManager.PERMISSION_DENIED);
		assertEquals("fail(`0`,`Location permission access denied !`);", lastScript());
	}
}
