// Stand-in for the app's hook to a tracking service that can't be had here: reports go to the log.
package tracking;

import android.app.Activity;
import android.util.Log;

public class StatusTracker {
	public final Activity activity;
	public boolean pageLoaded = false;
	public boolean pendingReport = false;

	public StatusTracker(Activity activity) {
		this.activity = activity;
	}

	// the report waits until the page has loaded
	public void start() {
		pendingReport = true;
	}

	public void reportStatus() {
		Log.i("StatusTracker", "status report for " + activity.getPackageName());
	}
}
