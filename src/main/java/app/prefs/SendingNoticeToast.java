/*
 * Shows a short toast saying the app is being prepared for sending; run it on a thread with a
 * looper, normally the UI thread.
 */
package app.prefs;

import android.app.Activity;
import android.widget.Toast;

public final class SendingNoticeToast implements Runnable {
	public final Activity activity;

	public SendingNoticeToast(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, "Preparing the app for sending...", Toast.LENGTH_SHORT).show();
	}
}
