/*
 * Robolectric tests of the main activity and its web view. They cover the start page and bridge
 * registration, the start address handed to the page, the back key while an ESC press is under
 * way, link routing, alerts, file picking, the camera permission flow and package broadcasts.
 * start() builds a fully set-up activity. The helpers stand in for the page's file input, its
 * media request, and the system's reply to a permission request. Most checks read the last script
 * evaluated on the shared MainActivity.webView, so the main looper is idled first where scripts
 * are posted.
 */
package com.garberel.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.bridge.AppManagerBridge;
import app.bridge.LocationBridge;
import app.bridge.PopupWindowManager;
import app.bridge.WebBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The page's side of a file input: the chooser's intent, and the files it gets back. */
	static class FileInput extends WebChromeClient.FileChooserParams implements ValueCallback<Uri[]> {
		/**
		 * The last files passed back by the chrome client; null until then.
		 */
		Uri[] received;

		@Override public void onReceiveValue(Uri[] value) { received = value; }
		@Override public int getMode() { return MODE_OPEN; }
		@Override public String[] getAcceptTypes() { return new String[] { "*/*" }; }
		@Override public boolean isCaptureEnabled() { return false; }
		@Override public CharSequence getTitle() { return null; }
		@Override public String getFilenameHint() { return null; }
		@Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
	}

	/** The page's media request: what it asks for and what it is granted. */
	static class MediaRequest extends PermissionRequest {
		/**
		 * Stays null unless grant() is called, so null after a denial or an unmatched answer shows
		 * that nothing was granted.
		 */
		String[] granted;

		@Override public Uri getOrigin() { return Uri.parse("https://page"); }
		@Override public String[] getResources() { return new String[] { RESOURCE_VIDEO_CAPTURE }; }
		@Override public void grant(String[] resources) { granted = resources; }
		@Override public void deny() { }
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so the page load and
	 * the bridges are in place when a test begins.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Picks a file through the given chrome client and returns what the page got. */
	static Uri[] pickFile(Activity activity, WebChromeClient chrome, android.webkit.WebView view) {
		FileInput input = new FileInput();
		// Answering true means the client has kept the callback and will call it later.
		assertTrue(chrome.onShowFileChooser(view, input, input));
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The activity must start the chooser under request code 100; receiveResult then feeds the
		// picked file back under that code.
		assertEquals(100, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/photo.png")));
		return input.received;
	}

	/** Android's answer to the last permission request, delivered as the system delivers it. */
	static void answer(Activity activity, int requestCode, int result) {
		// Answers the permissions the activity last asked for, all with one result, e.g. two asked
		// permissions and DENIED give {DENIED, DENIED}.
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		Arrays.fill(results, result);
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		// The reply goes through the activity's result dispatch, as a real system reply does,
		// rather than calling onRequestPermissionsResult directly.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
	}

	@Test
	public void startLoadsHomeAndRegistersInterfaces() {
		MainActivity activity = start();
		ShadowWebView web = shadowOf(MainActivity.webView);
		assertEquals(activity.getString(R.string.home_url), web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("android") instanceof WebBridge);
		// The "androidx" interface is only checked to exist; its type is not pinned.
		assertNotNull(web.getJavascriptInterface("androidx"));
		assertTrue(web.getJavascriptInterface("androidLocation") instanceof LocationBridge);
		assertTrue(web.getJavascriptInterface("androidInstaller") instanceof AppManagerBridge);
		assertTrue(web.getJavascriptInterface("webviewHandler") instanceof PopupWindowManager);
		// Universal access from file addresses must stay off on the main web view.
		assertFalse(MainActivity.webView.getSettings().getAllowUniversalAccessFromFileURLs());
	}

	@Test
	public void loadCompleteSendsStartAddress() throws Exception {
		// The start address is passed in as the "iUrl" extra.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("iUrl", "https://example.com/start");
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		ShadowWebView web = shadowOf(MainActivity.webView);
		web.getWebViewClient().onPageFinished(MainActivity.webView, "https://example.com/");
		// When a page finishes, a script naming "Framework.loaded" is evaluated.
		assertTrue(web.getLastEvaluatedJavascript().contains("\"Framework.loaded\""));

		MainActivity.webView.webBridge.onLoadComplete();
		// Advances the main looper by 500 ms so that posted or delayed work from onLoadComplete
		// runs before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		String js = web.getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("window.androidOnResults("));
		// Cuts off "window.androidOnResults(" and the closing parenthesis to leave the JSON array;
		// the "result" of its first entry holds the iUrl extra.
		JSONArray results = new JSONArray(js.substring(js.indexOf('(') + 1, js.length() - 1));
		assertEquals("https://example.com/start", results.getJSONObject(0).getString("result"));
	}

	@Test
	public void backKeyTellsPageUnlessEscIsUnderWay() {
		MainActivity activity = start();
		ShadowWebView web = shadowOf(MainActivity.webView);
		WebViewClient client = web.getWebViewClient();
		// Without isBlocked, requests pass through untouched and get a null response.
		assertNull(client.shouldInterceptRequest(MainActivity.webView, "https://example.com/a.js"));
		activity.onBackPressed();
		// The back key is handed to the page rather than closing the activity.
		assertEquals("window.androidOnBackPressed(true)", web.getLastEvaluatedJavascript());

		MainActivity.webView.isBlocked = true;
		// Marker script: if back pressed evaluated anything, this would no longer be the last
		// script.
		MainActivity.webView.evaluateJavascript("other()", null);
		activity.onBackPressed();
		assertEquals("other()", web.getLastEvaluatedJavascript());
		// With isBlocked set, requests get a substitute response instead of loading.
		assertNotNull(client.shouldInterceptRequest(MainActivity.webView, "https://example.com/a.js"));
	}

	@Test
	public void linksOpenAppsOrStayBlockedAndAlertsAreConfirmed() {
		MainActivity activity = start();
		ShadowWebView web = shadowOf(MainActivity.webView);
		WebViewClient client = web.getWebViewClient();
		for (String url : new String[] { "tel:123", "sms:123", "mailto:a@b.c", "geo:0,0?q=x", "https://wa.me/1", "https://api.whatsapp.com/send", "whatsapp://send" }) {
			// Each of these addresses is taken out of the web view and opened as an ACTION_VIEW
			// intent that carries the same address.
			assertTrue(client.shouldOverrideUrlLoading(MainActivity.webView, request(url)));
			Intent sent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, sent.getAction());
			assertEquals(url, sent.getDataString());
		}
		assertTrue(client.shouldOverrideUrlLoading(MainActivity.webView, request("https://example.com/other")));
		// Other web addresses are also consumed but start nothing, so the page does not navigate
		// to them.
		assertNull(shadowOf(activity).getNextStartedActivity());

		final boolean[] confirmed = { false };
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			@Override public void onJsResultComplete(JsResult r) { confirmed[0] = r.getResult(); }
		});
		assertTrue(web.getWebChromeClient().onJsAlert(MainActivity.webView, "https://example.com", "hi", result));
		// The alert is confirmed at once, without user input.
		assertTrue(confirmed[0]);
	}

	static WebResourceRequest request(final String url) {
		// A minimal main-frame GET request with a gesture, enough for shouldOverrideUrlLoading.
		return new WebResourceRequest() {
			@Override public Uri getUrl() { return Uri.parse(url); }
			@Override public boolean isForMainFrame() { return true; }
			@Override public boolean isRedirect() { return false; }
			@Override public boolean hasGesture() { return true; }
			@Override public String getMethod() { return "GET"; }
			@Override public Map<String, String> getRequestHeaders() { return null; }
		};
	}

	@Test
	public void fileChooserResultReachesPage() {
		MainActivity activity = start();
		Uri[] picked = pickFile(activity, shadowOf(MainActivity.webView).getWebChromeClient(), MainActivity.webView);
		assertArrayEquals(new Uri[] { Uri.parse("content://files/photo.png") }, picked);
		// The pending callback is cleared after use, so a late second result has nothing to call.
		assertNull(MainActivity.webView.fileChooserCallback);
	}

	@Test
	public void cameraRequestGrantedWhenPermissionGiven() {
		MainActivity activity = start();
		WebChromeClient chrome = shadowOf(MainActivity.webView).getWebChromeClient();
		// With the camera already granted, the media request is granted at once and no system
		// request is made.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MediaRequest atOnce = new MediaRequest();
		chrome.onPermissionRequest(atOnce);
		assertArrayEquals(new String[] { PermissionRequest.RESOURCE_VIDEO_CAPTURE }, atOnce.granted);
		assertNull(shadowOf(activity).getLastRequestedPermission());

		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		MediaRequest refused = new MediaRequest();
		chrome.onPermissionRequest(refused);
		// Without the permission, the page's request waits on a system request under code 9803.
		assertEquals(9803, shadowOf(activity).getLastRequestedPermission().requestCode);
		answer(activity, 9803, PackageManager.PERMISSION_DENIED);
		// A denial leaves the media request ungranted.
		assertNull(refused.granted);

		// When the platform advises a rationale, an explanation dialog comes first, and the system
		// request follows its OK button.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		MediaRequest asked = new MediaRequest();
		chrome.onPermissionRequest(asked);
		ShadowAlertDialog explanation = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(explanation.getMessage().toString().startsWith("We need camera permission"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An answer under a different code is ignored; only the answer under 9803 grants the video
		// resource.
		answer(activity, 9802, PackageManager.PERMISSION_GRANTED);
		assertNull(asked.granted);
		answer(activity, 9803, PackageManager.PERMISSION_GRANTED);
		assertArrayEquals(new String[] { PermissionRequest.RESOURCE_VIDEO_CAPTURE }, asked.granted);
	}

	@Test
	public void packageChangesReachPage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("window.androidOnPackageAdded(\"com.example.app\")", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("window.androidOnPackageRemoved(\"com.example.app\")", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
		controller.destroy();
		// Destroying the activity unregisters the package receivers, so none remain for
		// package-added broadcasts.
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))).isEmpty());
	}
}
