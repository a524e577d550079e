/*
 * Tests the installer bridge against Robolectric's package manager. install() registers fake
 * packages, and the test checks the app listing, the presence checks, icon export, and the intents
 * started for uninstalling and installing.
 */
package com.garberel.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.bridge.AppManagerBridge;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest {

	/**
	 * Builds a minimal PackageInfo: flags decide whether the bridge treats it as a system app, and
	 * publicSourceDir gives each package its own file path.
	 */
	static void install(String name, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		info.applicationInfo.publicSourceDir = "/data/app/" + name + "/base.apk";
		shadowOf(MainActivity.instance.getPackageManager()).installPackage(info);
	}

	@Test
	public void installerListsAndHandsOffApps() throws Exception {
		MainActivityTest.start();
		AppManagerBridge installer = MainActivity.webView.appManagerBridge;
		install("com.example.user", 0);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);

		JSONObject apps = new JSONObject(installer.getAllApps());
		assertEquals("1.0", apps.getJSONObject("com.example.user").getString("v"));
		// Packages flagged FLAG_SYSTEM are left out of the listing, which is keyed by package name
		// with the version under "v".
		assertFalse(apps.has("com.example.system"));
		assertTrue(installer.isAppInstalled("com.example.user"));
		assertFalse(installer.isAppInstalled("com.example.none"));
		// Opening a package that is not installed must not throw, neither through the installer
		// bridge nor through the web bridge.
		installer.openApp("com.example.none");
		MainActivity.webView.webBridge.openApp("com.example.none");

		shadowOf(MainActivity.instance.getPackageManager()).setApplicationIcon("com.example.user",
				new BitmapDrawable(MainActivity.instance.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		byte[] png = Base64.decode(installer.getAppIcon("com.example.user"), Base64.DEFAULT);
		// A PNG file starts with byte 0x89 followed by the letters PNG, so bytes 1 to 3 show the
		// icon was encoded as PNG before Base64.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

		installer.UninstallApp("com.example.user");
		ShadowActivity.IntentForResult uninstall = shadowOf(MainActivity.instance).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
		assertEquals("package:com.example.user", uninstall.intent.getDataString());
		// Installing a package sends the user to the store's details address for that package,
		// started as a plain activity.
		installer.installApp("com.example.other");
		assertEquals("market://details?id=com.example.other", shadowOf(MainActivity.instance).getNextStartedActivity().getDataString());
	}
}
