/*
 * Static helpers for the bridges: reading a URL or stream in full, one private preferences file
 * named "def", an alert built on the UI thread, and copying text to the clipboard.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class BridgeUtils {

	public static String fetchUrl(String url) throws IOException {
		final InputStream in = new URL(url).openStream();
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// Decodes the whole body as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		final byte[] buffer = new byte[65536];
		// Loops until read reports no more bytes; neither stream is closed here, so callers close
		// both.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}

	public static void putIntPreference(Context context, String key, int val) {
		// commit() writes synchronously, so the calling thread waits on disk; the value lands in
		// the same "def" file that getPreference reads.
		context.getSharedPreferences("def", Context.MODE_PRIVATE).edit().putInt(key, val).commit();
	}

	public static String getPreference(Context context, String key, String defaultValue) {
		return context.getSharedPreferences("def", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void showalert_T(final Activity activity, final String title, final String msg, final String button, final DialogInterface.OnClickListener listener) {
		// Can be called from any thread, because the dialog is built and shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton(button, listener).show();
			}
		});
	}

	public static void Clipdata(String val, Activity activity) {
		final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever is on the clipboard with val as plain text labelled "text".
		clipboard.setPrimaryClip(ClipData.newPlainText("text", val));
	}
}
