/*
 * Shows a short toast asking the user to wait while the app is prepared for sending; run it on a
 * looper thread, normally the UI thread.
 */
package app.prefs;

import android.app.Activity;
import android.widget.Toast;

public final class SendingToast implements Runnable {
	public final Activity activity;

	public SendingToast(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, "The app is being prepared for sending, please wait", Toast.LENGTH_SHORT).show();
	}
}
