/*
 * Main JavaScript bridge for the page in the WebView. Each bridge method is a call that page
 * script can make into the app: intents for dialing, mail, sharing, maps, the store and other
 * apps; string, int, boolean and float values in the private preferences file "def"; cookies and
 * HTTP requests; analytics and crash logging; window colours, simulated keys and exit handling.
 * Results that can't be returned directly reach the page as script text run in the WebView, as in
 * showalert_T. State kept across calls is small: exitArmed for the double-back exit, the
 * timestamps read by the referral getters, and loadCompleteTask, which onLoadComplete runs. Bridge
 * methods run on the WebView's background thread, so view work is posted to the UI thread.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.prefs.AesCipher;
import app.util.BridgeUtils;
import app.prefs.SendingNoticeToast;
import app.prefs.SendingToast;
import app.prefs.ShareAppRunnable;
import app.prefs.SharingState;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garberel.agent.MainActivity;
import com.garberel.agent.Payment;
import com.garberel.agent.WebView.WebView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebBridge {
public Activity activity;

/**
 * onLoadComplete runs this on the UI thread and does nothing while it is null.
 */
public Runnable loadCompleteTask;

/**
 * True for two seconds after a first exitOnDoubleClick call; a second call inside that window
 * finishes the activity.
 */
public boolean exitArmed = false;

/**
 * Runs callback script and holds the isBlocked flag that press_esc sets and clears.
 */
public WebView webView;

// Constructor
public WebBridge(Activity activity, WebView webView) {
	this.activity = activity;
	this.webView = webView;
}

@JavascriptInterface
public String getRefDetails__id() {
	// Always returns the empty string.
	return "";
}


/**
 * Both timestamps start at 0, and their getters return whatever is stored.
 */
public Long clickTime = 0L;

@JavascriptInterface
public Long getRefDetails__ts_click() {
	return this.clickTime;
}

public Long installTime = 0L;

@JavascriptInterface
public Long getRefDetails__ts_install() {
	return this.installTime;
}

@JavascriptInterface
public String getCookies(String url) {
	final CookieManager cookieManager = CookieManager.getInstance();
	// The cookie header string the WebView holds for that URL, or null when there is none.
	final String cookie = cookieManager.getCookie(url);
	return cookie;
}

@JavascriptInterface
public String GET(String url) throws IOException {
	// A blocking request made through BridgeUtils; an IOException passes to the caller.
	return BridgeUtils.fetchUrl(url);
}

@JavascriptInterface
public boolean isAnalyticsDevice() {
	try {
		// True only when the device ID equals one of four fixed strings; any exception, such as a
		// null ID, counts as false. GetDeviceIMEI runs again for each comparison.
		if (GetDeviceIMEI().equals("000000000000001") || GetDeviceIMEI().equals("000000000000002") || GetDeviceIMEI().equals("000000000000003") || GetDeviceIMEI().equals("000000000000004")) return true;
	} catch (final Exception e) {
	}
	return false;
}

@JavascriptInterface
public String getPackageName(Activity activity) {
	return activity.getPackageName();
}

@JavascriptInterface
public void logError(String errorMsg) {
	FirebaseCrashlytics.getInstance().log(errorMsg);
}

@JavascriptInterface
public void logFirebase(String eventName, String params) {
	try {
		final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
		final Bundle bundle = new Bundle();
		// An empty params string logs the event with no parameters. Otherwise params must be a
		// JSON array of key and value objects, e.g. [{"key":"screen","value":"home"}] puts
		// screen=home in the bundle. A bad item is skipped, an array that won't parse leaves the
		// bundle empty, and the event is still logged in both cases.
		if (params.length() > 0) {
			try {
				final JSONArray array = new JSONArray(params);
				for (int i = 0; i < array.length(); i++) {
					try {
						final JSONObject item = array.getJSONObject(i);
						bundle.putString(item.getString("key"), item.getString("value"));
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// hands the event with its parameters to the analytics client
		analytics.logEvent(eventName, bundle);
	} catch (final Exception e) {
		e.printStackTrace();
	}
}

/**
 Opens the payment screen.
 @param _val : content passed to the payment screen
 @param code : callback passed to the payment screen
 */
@JavascriptInterface
public void openPayments(final String _val, final String code) {
	// The preference pay_u_status is set to 1 before the payment screen starts.
	BridgeUtils.putIntPreference(activity, "pay_u_status", 1);
	
	final Intent i = new Intent(activity, Payment.class);
	i.putExtra("content", _val);
	i.putExtra("callback", code);
	activity.startActivity(i);
}

@JavascriptInterface
public void press_esc() {
	// The 500 ms sleep runs on a new thread rather than the caller's; isBlocked is true from
	// before the key events until the sleep ends, and it stays true if the sleep is interrupted.
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			WebBridge.this.webView.isBlocked = true;
			simulateKeyPress(KeyEvent.KEYCODE_ESCAPE);
			
			try {
				Thread.sleep(500);
				WebBridge.this.webView.isBlocked = false;
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}).start();
	
}

// 111 = KEYCODE_ESCAPE
@JavascriptInterface
public void simulateKeyPress(int keyCode) {
	KeyEvent keyEventDown = null;
	KeyEvent keyEventUp = null;
	
	// A full-editor connection on the root view; sendKeyEvent passes each event into that window,
	// down and then up, so the two make one key press.
	final BaseInputConnection mInputConnection = new BaseInputConnection(activity.getWindow().getDecorView().getRootView(), true);
	
	keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
	
	keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
	
	mInputConnection.sendKeyEvent(keyEventDown);
	mInputConnection.sendKeyEvent(keyEventUp);
}

@JavascriptInterface
public void exitOnDoubleClick() {
	if (!this.exitArmed) {
		this.exitArmed = true;
		Toast.makeText(activity, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
		
		// The flag clears after 2000 ms, so two calls more than two seconds apart each show the
		// prompt again.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WebBridge.this.exitArmed = false;
			}
		}, 2000);
	} else {
		activity.finish();
	}
}

@JavascriptInterface
public void DialNumber(String number) {
	// ACTION_DIAL only fills in the dialer; the user still places the call.
	Intent callIntent = new Intent(Intent.ACTION_DIAL);
	callIntent.setData(Uri.parse("tel:" + number));
	activity.startActivity(callIntent);
}

@JavascriptInterface
public void openApp(String package_name) {
	final Intent i = this.activity.getPackageManager().getLaunchIntentForPackage(package_name);
	if (i != null) activity.startActivity(i);
}

@JavascriptInterface
public void hideSoftKeyboard() {
	final Activity mActivity = activity;
	InputMethodManager inputManager;
	try {
		inputManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() is null when no view has focus; the exception that follows is caught,
		// and the call then does nothing.
		inputManager.hideSoftInputFromWindow(
				mActivity.getCurrentFocus().getWindowToken(), 0);
	} catch (final Exception e) {
		e.printStackTrace();
	}
}

@JavascriptInterface
public boolean appInstalledOrNot(String package_name) {
	boolean app_installed = false;
	final PackageManager pm = activity.getPackageManager();
	try {
		// The same check as isAppInstalled in AppManagerBridge: the package is installed when the
		// lookup does not throw.
		pm.getPackageInfo(package_name,
				PackageManager.GET_ACTIVITIES);
		app_installed = true;
	} catch (final PackageManager.NameNotFoundException e) {
		app_installed = false;
	}
	return app_installed;
}

@JavascriptInterface
public void SendWhatsappMessage(String number, String msg) {
	// The two-argument form always restricts the intent to the messaging app's package.
	SendWhatsappMessage(number, msg, true);
}

@JavascriptInterface
public void SendWhatsappMessage(String number, String msg,
		boolean isSpecialPackage) {
	// Only the message is URI-encoded; the number goes in exactly as given.
	final String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + Uri.encode(msg);
	final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	// With the package set, ActivityNotFoundException is thrown when that app is absent, and a
	// toast is shown instead; without it, any app that handles the link may open it.
	if (isSpecialPackage) i.setPackage("com.whatsapp");
	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	try {
		activity.startActivity(i);
	} catch (final android.content.ActivityNotFoundException ex) {
		Toast.makeText(activity, "No Whatsapp Installed !", Toast.LENGTH_LONG).show();
	}
}

@JavascriptInterface
public boolean isShowRecreator() {
	boolean isShowRecreator = false;
	try {
		
		System.out.println("Path : " + Environment.getExternalStorageDirectory());
		// True only when a directory named ET_enable_recreator exists under Android on external
		// storage; a plain file with that name, or any exception, gives false.
		final File extstore = new File(Environment.getExternalStorageDirectory(),
				"Android/ET_enable_recreator");
		System.out.println(extstore);
		if (extstore.isDirectory()) {
			isShowRecreator = true;
		} else {
			isShowRecreator = false;
		}
		
	} catch (final Exception e) {
		e.printStackTrace();
		isShowRecreator = false;
	}
	return isShowRecreator;
}

@SuppressLint({ "MissingPermission" })
@JavascriptInterface
public String GetDeviceIMEI() {
	String DeviceIMEI = "";
	// Tries the telephony device ID first. If that throws, ANDROID_ID from secure settings is
	// used, and if that also throws, the empty string is returned. A null from getDeviceId is
	// returned as null.
	final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	try {
		DeviceIMEI = telephonyManager.getDeviceId();
	} catch (final Exception e) {
		e.printStackTrace();
		try {
			DeviceIMEI = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (final Exception e2) {
			e2.printStackTrace();
		}
	}
	return DeviceIMEI;
}

/** @param latitude latitude of the place
 @param longitude longitude of the place
 @param place_name : pass location name you have to show in google map
 */
@JavascriptInterface
public void OpenMap(String latitude, String longitude, String place_name) {
	// Builds a loc: query of latitude and longitude followed by the unencoded place name in
	// parentheses, e.g. q=loc:12.9,77.6 (Home); setClassName pins the maps activity, so
	// startActivity throws if it is missing.
	final String map = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + place_name + ")";
	final Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
	navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
	activity.startActivity(navigation);
}

@JavascriptInterface
public void showalert_T(String title, String msg, String okk, final String calleback) {
	
	BridgeUtils.showalert_T(activity, title, msg, okk, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// The callback string runs as script when the dialog button is clicked, so it must be
			// a complete statement, e.g. done();.
			WebBridge.this.webView.executeScript(calleback);
		}
	});
	
}

@JavascriptInterface
public String GET_DestinationURL(String destination_URL) throws IOException {
	final URL website = new URL(destination_URL);
	final HttpURLConnection conn = (HttpURLConnection) website.openConnection();
	// Redirects are not followed, so one hop is resolved: a 301, 302 or 303 returns the Location
	// header, which may be null, and any other code returns the input URL unchanged.
	conn.setInstanceFollowRedirects(false);
	conn.setReadTimeout(30000);
	conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
	conn.addRequestProperty("User-Agent", "Mozilla");
	
	System.out.println("URL = " + destination_URL);
	// This sends the request; a connection failure throws IOException to the caller.
	final int responseCode = conn.getResponseCode();
	boolean redirect = false;
	// normally, 3xx is redirect
	if (responseCode != HttpURLConnection.HTTP_OK) if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
			|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
	|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) redirect = true;
	
	System.out.println("Response Code (" + destination_URL + ") = " + responseCode);
	
	if (redirect) {
		// get redirect url from "location" header field
		final String newUrl = conn.getHeaderField("Location");
		
		destination_URL = newUrl;
	}
	conn.disconnect();
	
	return destination_URL;
	
}

/** Save a string value in the preferences
 * @param key
 * @param val */
@JavascriptInterface
public void SETSP_string(String key, String val) {
	// The preference methods here open the private file named def, and commit writes to storage
	// before it returns.
	final SharedPreferences myPrefs = activity.getSharedPreferences("def", Context.MODE_PRIVATE);
	
	final SharedPreferences.Editor prefsPrivateEditor = myPrefs.edit();
	
	prefsPrivateEditor.putString(key, val);
	
	prefsPrivateEditor.commit();
}

/** Read a string value from the preferences
 * @param key
 * @param defaultValue
 * @return */
@JavascriptInterface
public String GETSP_string(String key, String defaultValue) {
	String message = "";
	message = BridgeUtils.getPreference(activity, key, defaultValue);
	return message;
}

@JavascriptInterface
public String GETSP(String key) {
	return BridgeUtils.getPreference(activity, key, "");
}

@JavascriptInterface
public void DELSP(String key) {
	final SharedPreferences myPrefs = activity.getSharedPreferences("def", Context.MODE_PRIVATE);
	
	final SharedPreferences.Editor prefsPrivateEditor = myPrefs.edit();
	
	// Removing a key that isn't present changes nothing.
	prefsPrivateEditor.remove(key).commit();
}

@JavascriptInterface
public void SETSP_int(String key, int val) {
	BridgeUtils.putIntPreference(activity, key, val);
}

@JavascriptInterface
public int GETSP_int(String key, int defaultValue) {
	int message = 0;
	final SharedPreferences pref = activity.getSharedPreferences("def", Context.MODE_PRIVATE);
	
	// Returns defaultValue when the key is absent; getInt throws ClassCastException if the key
	// holds another type, such as a string written by SETSP_string.
	message = pref.getInt(key, defaultValue);
	return message;
}

@JavascriptInterface
public void SETSP_bool(String key, Boolean val) {
	final SharedPreferences myPrefs = activity.getSharedPreferences("def", Context.MODE_PRIVATE);
	final SharedPreferences.Editor prefsPrivateEditor = myPrefs.edit();
	
	// A null val fails when it is unboxed to boolean.
	prefsPrivateEditor.putBoolean(key, val);
	prefsPrivateEditor.commit();
}

@JavascriptInterface
public Boolean GETSP_bool(String key, Boolean defaultValue) {
	Boolean message = false;
	final SharedPreferences pref = activity.getSharedPreferences("def", Context.MODE_PRIVATE);
	
	message = pref.getBoolean(key, defaultValue);
	return message;
}

@JavascriptInterface
public float GETSP_float(String key, float defaultValue) {
	float message = 0;
	final SharedPreferences pref = activity.getSharedPreferences("def", Context.MODE_PRIVATE);
	
	// Returns defaultValue when the key is absent.
	message = pref.getFloat(key, defaultValue);
	return message;
}

// ---------------
@JavascriptInterface
public void ShowToast(String msg) {
	Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
}

/** Close current app */
@JavascriptInterface
public void closeApp() {
	activity.finish();
}

@JavascriptInterface
public void SendEmail(String mail, String subject, String text_or_html, boolean isHtmlType) {
	final Intent email = new Intent(Intent.ACTION_SENDTO);
	email.setData(Uri.parse("mailto:" + mail)); // only email apps should handle this
	email.putExtra(Intent.EXTRA_SUBJECT, subject); // Setting the Subject
	if (isHtmlType) email.putExtra(Intent.EXTRA_HTML_TEXT, text_or_html);
	else email.putExtra(Intent.EXTRA_TEXT, text_or_html); // Setting the Text Field of the Email
	
	// A chooser is always shown, titled Send Mail From, even when only one mail app can handle the
	// intent.
	activity.startActivity(Intent.createChooser(email, "Send Mail From"));
	
}

@JavascriptInterface
public void Clipdata(String val) {
	BridgeUtils.Clipdata(val, activity);
}

@JavascriptInterface
public void shareVia(String msg, String subject, String title) {
	// Arguments map unexpectedly: msg titles the chooser, and title becomes the shared text.
	final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	sharingIntent.setType("text/plain");
	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	sharingIntent.putExtra(Intent.EXTRA_TEXT, title);
	activity.startActivity(Intent.createChooser(sharingIntent, msg));
}

/** Share the text through WhatsApp
 * @param text */
@JavascriptInterface
public void shareViaWhatsapp(String text) {
	final Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
	whatsappIntent.setType("text/plain");
	whatsappIntent.setPackage("com.whatsapp");
	whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
	try {
		activity.startActivity(whatsappIntent);
	} catch (final android.content.ActivityNotFoundException ex) {
		// The toast is posted to the UI thread and has empty text.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
			}
		});
	}
}

/** Encrypts the input with the given password and returns it Base64 encoded. */
@JavascriptInterface
public String encryptString(String input, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
InvalidKeyException,
NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	// The cipher, key and IV all come from an AesCipher built from the password. Base64.DEFAULT
	// breaks the output into lines of 76 characters and ends it with a newline.
	final AesCipher tri = new AesCipher(password);
	tri.cipher.init(Cipher.ENCRYPT_MODE, tri.keySpec, tri.ivSpec);
	final byte[] encrypted = tri.cipher.doFinal(input.getBytes("UTF-8"));
	final String encryptedString = new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
	return encryptedString;
}

/** Open the Play Store page of the given package, or of this app when none is given */
@JavascriptInterface
public void onClickUpdateApp__play(final String app_package_name) {
	// A null or empty name falls back to this app's own package.
	final String url = "market://details?id=" + (app_package_name != null && app_package_name.length() > 0 ? app_package_name : activity.getApplicationContext().getPackageName());
	final Intent i = new Intent(Intent.ACTION_VIEW);
	i.setData(Uri.parse(url));
	
	activity.startActivity(i);
}

/** Open the url in an app that can view it */
@JavascriptInterface
public void onClickUpdateApp__chrome(final String url) {
	final Intent updateApp = new Intent(Intent.ACTION_VIEW);
	updateApp.setData(Uri.parse(url));
	
	activity.startActivity(updateApp);
}

@JavascriptInterface
public void error(String string) throws Exception {
	// Always throws, with the given text as the message.
	throw new Exception(string);
}

/**
 * Runs the load complete task on the UI thread after a short delay.
 */
@JavascriptInterface
public void onLoadComplete() {
	
	// Waits 500 ms and then posts the task to the UI thread; the null check happens after the
	// delay, so a task set during the wait still runs.
	new Handler().postDelayed(() -> {
		if (loadCompleteTask != null) {
			activity.runOnUiThread(loadCompleteTask);
		}
	}, 500);
	
}

/** Open a database and return an object to access the database
 * @param database_name
 * @return */
@JavascriptInterface
public WebSqlBridge openDB(String database_name) {
	// Each call opens a new WebSqlBridge for the named database.
	return new WebSqlBridge(activity, database_name);
}

@JavascriptInterface
public void setStatusBarColor(final String color) {
	System.out.println("setNavigationBarColor = " + color);
	activity.runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			final Window window = activity.getWindow();
			// The translucent-status flag must be cleared and the system-bar-background flag added
			// for the colour below to show.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// parseColor accepts forms such as #RRGGBB or #AARRGGBB, e.g. #FF0000; an unparsable
			// string throws IllegalArgumentException on the UI thread.
			window.setStatusBarColor(Color.parseColor(color));
		}
	});
}

@JavascriptInterface
public void setNavigationBarColor(final String color) {
	System.out.println("setNavigationBarColor = " + color);
	activity.runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			final Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The same window flags and colour format as setStatusBarColor, applied to the
			// navigation bar.
			window.setNavigationBarColor(Color.parseColor(color));
		}
	});
}

@JavascriptInterface
public void shareApplication() {
	final Activity cActivity = activity;
	// sharingDone gates sharing: when false, a toast is shown and nothing else happens; when true,
	// it is reset to false, a notice is shown and ShareAppRunnable starts on a new thread, so
	// repeat calls get the first toast until the flag is set again.
	if (!SharingState.sharingDone) {
		activity.runOnUiThread(new SendingToast(activity));
	} else {
		SharingState.sharingDone = false;
		activity.runOnUiThread(new SendingNoticeToast(activity));
		new Thread(new ShareAppRunnable(cActivity)).start();
	}
}

@JavascriptInterface
public String getVersionName() {
	
	// Constant values, not read from the package manager.
	return "3.0";
}

@JavascriptInterface
public int getVersionId() {
	
	return 3;
}

@JavascriptInterface
public Activity getActivity() {
	return activity;
}

}
