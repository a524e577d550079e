/*
 * Plain WebView used for each popup. It carries the state that PopupWindowManager.open fills in
 * and that PopupChromeClient and the popup permission callbacks read later.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.util.BridgeUtils;
import app.permission.PermissionRequester;

public final class ChildWebView extends WebView {


	public PermissionRequester cameraPermission, audioPermission;

	public Activity activity;

	public BridgeUtils jsBridge;

	public ValueCallback<Uri[]> fileChooserCallback;


	public PermissionRequest pendingRequest;




	public ChildWebView(Context context) {
		super(context);
	}
}
