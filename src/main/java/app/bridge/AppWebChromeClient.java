/*
 * Handles WebView events for the main page. Camera and microphone requests from web content go to
 * the main view's permission requesters, and file-chooser requests open the system picker.
 * New-window requests go to the popup manager, and alerts are answered without a dialog. The
 * pending permission request and file callback are kept on fields of the main view, so later
 * callbacks can answer them.
 */
package app.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.garberel.agent.WebView.WebView;

public final class AppWebChromeClient extends WebChromeClient {

	public final WebView mainWebView;
	public final Activity activity;

	@Override public final void onPermissionRequest(PermissionRequest permissionRequest) {

		// PermissionRequest exists from API 21, but this check also excludes 21 itself, so on API
		// 21 and below the request is left untouched here.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

			// Stored before asking for Android permissions, because the grant listeners answer
			// whichever request is in this field; a newer request replaces an unanswered older
			// one.
			this.mainWebView.permissionRequest = permissionRequest;
			for (String resource : permissionRequest.getResources()) {
				System.out.println("NEED PERMISSION = " + resource);

				// Only camera and microphone resources start a request; any other resource is
				// neither granted nor denied here.
				switch (resource) {
					case "android.webkit.resource.VIDEO_CAPTURE": {

						this.mainWebView.cameraPermissionRequester.request();

						break;
					}
					case "android.webkit.resource.AUDIO_CAPTURE": {
						this.mainWebView.audioPermissionRequester.request();
						break;
					}
				}

			}
		}
	}

	@Override public final boolean onShowFileChooser( android.webkit.WebView webView,
													  ValueCallback<Uri[]> valueCallback,
													  FileChooserParams fileChooserParams) {

		// WebView expects every chooser callback to be answered. Passing null to a still-pending
		// one reports it as cancelled before the new callback takes its place.
		if (this.mainWebView.fileChooserCallback != null) {
			this.mainWebView.fileChooserCallback.onReceiveValue(null);
			this.mainWebView.fileChooserCallback = null;
		}
		this.mainWebView.fileChooserCallback = valueCallback;
		Intent intent = fileChooserParams.createIntent();

		try {
			// The picked files come back to the activity under request code 100; returning true
			// promises WebView that the callback will be answered later.
			this.activity.startActivityForResult(intent, 100);
			return true;
		} catch (ActivityNotFoundException unused) {
			// No app can pick files, so the callback is dropped and false hands the request back
			// to WebView's own handling.
			this.mainWebView.fileChooserCallback = null;
			Toast.makeText(this.activity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@Override public final boolean onCreateWindow( android.webkit.WebView webView,
												   boolean containerIsDialog,
												   boolean isUserGesture,
												   Message message) {
		// Popups are built by the main view's popup manager; its open always returns true, telling
		// WebView that a new window was supplied.
		return mainWebView.popupManager.open(mainWebView, webView, containerIsDialog, isUserGesture, message);
	}

	@Override public final boolean onJsAlert(android.webkit.WebView webView, String str, String str2, JsResult result) {
		// The alert is confirmed at once, and returning true suppresses WebView's own dialog, so
		// alert() in the page returns without showing anything.
		result.confirm();
		return true;
	}


	public AppWebChromeClient(WebView webView, Activity activity) {
		this.mainWebView = webView;
		this.activity = activity;
	}
}
