/*
 * Permission listener whose grant and denial handlers both do nothing.
 */
package app.bridge;

import app.permission.PermissionRequester;

public final class IdlePermissionCallback implements PermissionRequester.PermissionListener {


	@Override public final void onDenied() {
	}

	@Override public final void onGranted() {

	}
}
