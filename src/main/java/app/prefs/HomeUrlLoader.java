/*
 * Loads the home_url string resource into the main activity's shared web view; run it on the UI
 * thread.
 */
package app.prefs;

import com.garberel.agent.MainActivity;
import com.garberel.agent.R;

public final class HomeUrlLoader implements Runnable {

	@Override
	public void run() {
		MainActivity.webView.loadUrl(MainActivity.webView.activity.getString(R.string.home_url));
	}
}
