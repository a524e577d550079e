/*
 * Once the camera permission is granted, grants only video capture on the popup's pending WebView
 * request, even if that request also asked for audio.
 */
package app.bridge;

import android.os.Build;

import app.permission.PermissionRequester;

public final class VideoPermissionCallback implements PermissionRequester.PermissionListener {
	public final ChildWebView host;

	@Override
	public final void onDenied() {
	}

	@Override
	public final void onGranted() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

			host.pendingRequest.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
		}
	}

	public VideoPermissionCallback(ChildWebView t) {
		host = t;
	}
}
