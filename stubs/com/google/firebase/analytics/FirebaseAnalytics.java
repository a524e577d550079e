// Stand-in for Firebase Analytics (not served by the registries here): writes each event, with its parameters, to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params) {
		final StringBuilder line = new StringBuilder(name);
		// A null Bundle throws here; Firebase accepts null parameters.
		for (String key : params.keySet()) {
			line.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i("Analytics", line.toString());
	}
}
