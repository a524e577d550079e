/*
 * Copies the installed package file into the cache and opens a share chooser for it. It is meant
 * for a background thread because the copy does disk work; only the chooser is posted to the UI
 * thread. The content address assumes a provider authority of the package name plus ".apk".
 * SharingState.sharingDone goes back to true once the chooser starts or the copy fails, marking
 * the end of either path.
 */
package app.prefs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.util.BridgeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShareAppRunnable implements Runnable {
	public final Activity activity;

	public ShareAppRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			final File apk = ApkProvider.apkFile(activity);
			final InputStream in = new FileInputStream(activity.getApplicationInfo().sourceDir);
			final OutputStream out = new FileOutputStream(apk);
			try {
				BridgeUtils.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// handed over through ApkProvider: file:// addresses fail on Android 7 and later
			final Uri uri = Uri.parse("content://" + activity.getPackageName() + ".apk/" + apk.getName());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Intent share = new Intent(Intent.ACTION_SEND);
					share.setType(ApkProvider.APK_TYPE);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					// Lets the receiving app read the content address without holding a permission
					// of its own.
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(Intent.createChooser(share, "Share app via"));
					SharingState.sharingDone = true;
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			SharingState.sharingDone = true;
		}
	}
}
