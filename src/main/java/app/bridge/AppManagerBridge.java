/*
 * Exposes package-management actions to page script: starting an uninstall or a store page,
 * launching an app, testing whether a package is present, and describing installed packages.
 * getAllApps walks every installed package, skips those that isSystemPackage reports as system
 * packages, and returns one JSON object keyed by package name. getAppIcon is a separate call that
 * renders one package's icon as a Base64 PNG, so a page lists apps first and then asks for icons
 * by the names it got back. Every call goes through the Activity passed to the constructor.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppManagerBridge {
/**
 * Supplies the package manager and starts every intent, so it must be set before any bridge call.
 */
public Activity activity;

// Constructor

public AppManagerBridge(Activity activity) {
	this.activity = activity;
}


@JavascriptInterface
public void UninstallApp(String AppPackageName) {
	// The package is named through a package: URI, and with EXTRA_RETURN_RESULT set the outcome
	// comes back to the activity's onActivityResult under the request code below.
	final Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
	intent.setData(Uri.parse("package:" + AppPackageName));
	intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
	this.activity.startActivityForResult(intent, 3094);// 3094 request code
}

@JavascriptInterface
public String getAllApps() {
	final ArrayList<String[]> packageList = new ArrayList<>();
	final PackageManager pm = activity.getPackageManager();
	final List<PackageInfo> packs = pm.getInstalledPackages(0);
	// Keyed by package name, so each package appears once, e.g.
	// {"app.x":{"n":"X","p":"app.x","v":"1.2","vc":12,"s":5}}.
	final JSONObject packs2 = new JSONObject();
	for (int i = 0; i < packs.size(); i++) {
		final PackageInfo p = packs.get(i);
		if (!(isSystemPackage(p))) {
			// Size in whole megabytes of the base APK file only, truncated by integer division: a
			// 5,500,000-byte file gives 5,500,000 / 1,048,576 = 5.
			final long size = new File(p.applicationInfo.publicSourceDir).length() / (1024 * 1024);
			final Drawable icon = p.applicationInfo.loadIcon(activity.getPackageManager());
			final JSONObject packObj = new JSONObject();
			// If any put throws, that package is left out of the result and the loop goes on with
			// the rest.
			try {
				packObj.put("n", p.applicationInfo.loadLabel(activity.getPackageManager()).toString());
				packObj.put("p", p.packageName);
				packObj.put("v", p.versionName);
				packObj.put("vc", p.versionCode);
				packObj.put("s", size);
				packs2.put(p.packageName, packObj);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}
	return packs2.toString();
}

@JavascriptInterface
public String getAppIcon(String package_name) {
	final Bitmap bitmap;
	try {
		final Drawable icon = activity.getPackageManager().getApplicationIcon(package_name);
		// The bitmap takes the drawable's intrinsic size and the drawable fills it; PNG is
		// lossless, so the quality of 100 has no effect, and NO_WRAP keeps the Base64 text on one
		// line.
		bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		final ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
		return Base64.encodeToString(bs.toByteArray(), Base64.NO_WRAP);
	} catch (final PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
	// An unknown package name yields the empty string rather than an exception.
	return "";
}

@JavascriptInterface
public void installApp(String package_name) {
	// Opens the store listing through a market: URI, so an app that handles that scheme must be
	// present.
	final String url = "market://details?id=" + package_name;
	final Intent i = new Intent(Intent.ACTION_VIEW);
	i.setData(Uri.parse(url));
	activity.startActivity(i);
}

@JavascriptInterface
public boolean isAppInstalled(String package_name) {
	boolean installed = false;
	final PackageManager pm = activity.getPackageManager();
	try {
		// Only whether the lookup throws matters; the returned info is discarded.
		pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
		installed = true;
	} catch (final PackageManager.NameNotFoundException e) {
		installed = false;
	}
	return installed;
}

@JavascriptInterface
public void openApp(String package_name) {
	// getLaunchIntentForPackage returns null for a package with no launcher entry or one that is
	// not installed, and then nothing happens.
	final Intent i = this.activity.getPackageManager().getLaunchIntentForPackage(package_name);
	if (i != null) activity.startActivity(i);
}

@JavascriptInterface
public boolean isSystemPackage(PackageInfo pkgInfo) {
	// True exactly when the FLAG_SYSTEM bit is set in the application's flags.
	return ((pkgInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
}

}
