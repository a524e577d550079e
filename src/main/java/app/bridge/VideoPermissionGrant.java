/*
 * Once the camera permission is granted, grants only video capture on the main view's pending
 * WebView request; any other resource it asked for is not granted here.
 */
package app.bridge;

import android.os.Build;

import com.garberel.agent.WebView.WebView;

import app.permission.PermissionRequester;

public final  class VideoPermissionGrant implements PermissionRequester.PermissionListener {
	public final WebView webView;

	 @Override public final void onDenied() {

	}

	 @Override public final void onGranted() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {


			this.webView.permissionRequest.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
		}
	}


	public VideoPermissionGrant(WebView t) {

		this.webView = t;
	}
}
