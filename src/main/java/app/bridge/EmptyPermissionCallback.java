/*
 * Permission listener that does nothing on either grant or denial; the popup storage request uses
 * it.
 */
package app.bridge;

import app.permission.PermissionRequester;

public final class EmptyPermissionCallback implements PermissionRequester.PermissionListener {

	@Override
	public final void onDenied() {

	}

	@Override
	public final void onGranted() {

	}


}
