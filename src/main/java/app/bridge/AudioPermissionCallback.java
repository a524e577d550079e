/*
 * Once the microphone permission is granted, grants the popup's pending WebView permission
 * request, passing back every resource that request asked for.
 */
package app.bridge;

import android.os.Build;

import app.permission.PermissionRequester;

public final class AudioPermissionCallback implements PermissionRequester.PermissionListener {
	public final ChildWebView host;

	@Override
	public final void onDenied() {
	}

	@Override
	public final void onGranted() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			host.pendingRequest.grant(host.pendingRequest.getResources());
		}
	}

	public AudioPermissionCallback(ChildWebView t) {
		host = t;
	}
}
