/*
 * Handles WebView events for a popup, mirroring the main client but keeping state on the popup
 * itself. Permission requests go to the popup's own requesters, and the file callback and pending
 * request are stored on it. Window creation and window closing go through the main view's popup
 * manager, so nested popups stack in the same container.
 */
package app.bridge;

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

public final class PopupChromeClient extends WebChromeClient {

	public final ChildWebView host;
	public final WebView webView;

	@Override public final void onCloseWindow(android.webkit.WebView webView) {
		super.onCloseWindow(webView);
		// When the page calls window.close(), this popup is removed from the stack with the
		// slide-down animation.
		this.webView.popupManager.close(webView);
	}

	// android.webkit.WebChromeClient
	@Override
	public final void onPermissionRequest(PermissionRequest permissionRequest) {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

			// Stored on the popup so that its audio and video callbacks can grant this request
			// later.
			this.host.pendingRequest = permissionRequest;
			for (String resource : permissionRequest.getResources()) {
				System.out.println("NEED PERMISSION = " + resource);

				switch (resource) {
					case "android.webkit.resource.VIDEO_CAPTURE": {

						this.host.cameraPermission.request();

						break;
					}
					case "android.webkit.resource.AUDIO_CAPTURE": {
						this.host.audioPermission.request();
						break;
					}
				}

			}
		}
	}
	@Override public final boolean onShowFileChooser( android.webkit.WebView webView,
													  ValueCallback<Uri[]> valueCallback,
													  FileChooserParams fileChooserParams) {

		// Answers any still-pending chooser with null, marking it cancelled, so WebView is not
		// left waiting on it.
		if (this.host.fileChooserCallback != null) {
			this.host.fileChooserCallback.onReceiveValue(null);
			this.host.fileChooserCallback = null;
		}
		this.host.fileChooserCallback = valueCallback;
		Intent intent = fileChooserParams.createIntent();

		try {
			// The result comes back to the activity under the same request code 100 that the main
			// view's chooser uses.
			this.host.activity.startActivityForResult(intent, 100);
			return true;
		} catch (ActivityNotFoundException unused) {
			this.host.fileChooserCallback = null;
			Toast.makeText(this.host.activity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@Override public final boolean onCreateWindow( android.webkit.WebView webView,
												   boolean containerIsDialog,
												   boolean isUserGesture,
												   Message message) {
		// A popup opened from a popup is added by the main view's manager to the same host, on top
		// of this one.
		return this.webView.popupManager.open(this.webView, webView, containerIsDialog, isUserGesture, message);

	}

	@Override public final boolean onJsAlert(android.webkit.WebView webView, String str, String str2, JsResult result) {

		result.confirm();
		return true;
	}



	public PopupChromeClient(ChildWebView t, WebView webView) {
		this.host = t;
		this.webView = webView;
	}

}
