/*
 * Once the microphone permission is granted, grants the main view's pending WebView permission
 * request for every resource it asked for; a denial leaves the request unanswered.
 */
package app.bridge;

import android.os.Build;

import com.garberel.agent.WebView.WebView;

import app.permission.PermissionRequester;

public final class AudioPermissionGrant implements PermissionRequester.PermissionListener {
	public final WebView webView;


	@Override public final void onDenied() {

	}

	@Override public final void onGranted() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {


			this.webView.permissionRequest.grant( this.webView.permissionRequest.getResources());
		}
	}


	public AudioPermissionGrant(WebView t) {

 this.webView = t;
}
}
