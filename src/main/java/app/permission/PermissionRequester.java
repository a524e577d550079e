/*
 * Wraps one runtime permission request for an activity. request() calls onGranted at once when
 * every permission is already held. Otherwise it asks the system, first showing a dialog with an
 * OK button when the platform advises a rationale and a title was given. ask() marks the request
 * as pending. handleResult, fed from the activity's permission callback, reports granted or denied
 * only for a matching code while that mark is set, then clears it. The four-argument constructor
 * leaves title null, so that form never shows the dialog and keeps LOCATION_REQUEST_CODE.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public final class PermissionRequester {

	public interface PermissionListener {
		void onGranted();

		void onDenied();
	}

	// the location requester's own code; the others are given theirs
	public static final int LOCATION_REQUEST_CODE = 9804;

	public Activity activity;
	public Context context;
	public String[] permissions;
	public int requestCode;
	public String title, message;
	public PermissionListener listener;
	/**
	 * Set by ask() and cleared by the first matching result, so a repeated callback with the same
	 * code gets no second listener call.
	 */
	public boolean asked = false;

	public PermissionRequester(Activity activity, Context context, String permission, int requestCode, String title, String message, PermissionListener listener) {
		this(activity, context, new String[] { permission }, listener);
		// Overwrites the location code that the delegated constructor has just set.
		this.requestCode = requestCode;
		this.title = title;
		this.message = message;
	}

	public PermissionRequester(Activity activity, Context context, String[] permissions, PermissionListener listener) {
		this.activity = activity;
		this.context = context;
		this.permissions = permissions;
		this.requestCode = LOCATION_REQUEST_CODE;
		this.listener = listener;
	}

	public void request() {
		boolean granted = true, explain = false;
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				// Only missing permissions are checked for a rationale, and one of them advising
				// it is enough to show the dialog.
				explain |= activity.shouldShowRequestPermissionRationale(permission);
			}
		}
		if (granted) {
			listener.onGranted();
		} else if (explain && title != null) {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ask();
				}
			}).show();
		} else {
			ask();
		}
	}

	public void ask() {
		asked = true;
		activity.requestPermissions(permissions, requestCode);
	}

	public void handleResult(int requestCode, int[] grantResults) {
		if (requestCode != this.requestCode || !asked) {
			return;
		}
		asked = false;
		// An empty result array counts as denied; otherwise one refused entry denies the whole
		// set, e.g. {GRANTED, DENIED} gives onDenied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			listener.onGranted();
		} else {
			listener.onDenied();
		}
	}
}
