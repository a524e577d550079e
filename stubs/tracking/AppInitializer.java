// Stand-in for the app's hook to a tracking service that can't be had here: reports go to the log.
package tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppInitializer {
	public Context context;
	public boolean loadComplete = false;
	public boolean installRequested = false;
	private boolean installReported = false;

	public AppInitializer(Activity activity) {
		context = activity;
	}

	// an enabled initializer asks for the install report
	public void setEnabled(boolean enabled) {
		installRequested = enabled;
	}

	// made once, after the page has loaded
	public void installNow() {
		if (loadComplete && !installReported) {
			installReported = true;
			Log.i("AppInitializer", "install report for " + context.getPackageName());
		}
	}
}
