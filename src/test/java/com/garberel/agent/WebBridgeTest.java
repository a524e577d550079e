/*
 * Robolectric tests of WebBridge, the page-facing object that bridge() takes from the started
 * MainActivity's WebView. Each test calls bridge methods directly and checks the effects where
 * Robolectric records them: preferences read back through the bridge, a local HttpServer, started
 * intents, the clipboard, dialogs, toasts, the main looper and log lines. One test decrypts the
 * bridge's ciphertext here. MainActivity.instance and MainActivity.webView are statics filled by
 * start, so bridge() must run before a test touches them.
 */
package com.garberel.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.bridge.WebBridge;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

	/**
	 * Starts a fresh activity and returns the bridge held by its WebView. MainActivity.instance,
	 * which the tests read next, then belongs to that same activity.
	 */
	static WebBridge bridge() {
		MainActivityTest.start();
		return MainActivity.webView.webBridge;
	}

	@Test
	public void preferencesRoundTrip() {
		WebBridge android = bridge();
		android.SETSP_string("name", "Ann");
		android.SETSP_int("count", 7);
		android.SETSP_bool("on", true);
		// Each typed setter must store under its key so that the typed getters, and the untyped
		// GETSP, read the value back.
		assertEquals("Ann", android.GETSP_string("name", "none"));
		assertEquals("Ann", android.GETSP("name"));
		assertEquals(7, android.GETSP_int("count", 0));
		assertTrue(android.GETSP_bool("on", false));
		// "ratio" was never set, so the supplied default 1.5 must come back. Likewise, DELSP makes
		// GETSP_string return its default "none".
		assertEquals(1.5f, android.GETSP_float("ratio", 1.5f), 0f);
		android.DELSP("name");
		assertEquals("none", android.GETSP_string("name", "none"));
	}

	@Test
	public void networkCalls() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for base. Backlog 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/body", exchange -> {
			byte[] body = "hello".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/redirect", exchange -> {
			exchange.getResponseHeaders().add("Location", "/body");
			// The 302 carries a relative Location and, with length -1, no body.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			WebBridge android = bridge();
			assertEquals("hello", android.GET(base + "/body"));
			// GET_DestinationURL must report the Location header as sent, here the relative
			// "/body", not a resolved URL. Without a redirect it returns the URL it was asked for.
			assertEquals("/body", android.GET_DestinationURL(base + "/redirect"));
			assertEquals(base + "/body", android.GET_DestinationURL(base + "/body"));
		} finally {
			// stop(0) waits for no open exchange, so a failed assert still frees the port.
			server.stop(0);
		}
	}

	@Test
	public void deviceFacts() throws Exception {
		WebBridge android = bridge();
		// Without READ_PHONE_STATE, GetDeviceIMEI must fall back to ANDROID_ID, which is set to
		// a1b2c3 on the next line.
		shadowOf((TelephonyManager) MainActivity.instance.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(MainActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", android.GetDeviceIMEI());
		assertFalse(android.isAnalyticsDevice());
		// isShowRecreator is false until the directory Android/ET_enable_recreator exists in
		// external storage. Creating it turns the result true.
		assertFalse(android.isShowRecreator());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/ET_enable_recreator").mkdirs());
		assertTrue(android.isShowRecreator());
	}

	@Test
	public void handOffsToOtherApps() {
		WebBridge android = bridge();
		android.DialNumber("123");
		// getNextStartedActivity takes intents in the order they were started, so each check must
		// follow its own call.
		Intent sent = shadowOf(MainActivity.instance).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, sent.getAction());
		assertEquals("tel:123", sent.getDataString());

		android.SendWhatsappMessage("4912", "hi");
		sent = shadowOf(MainActivity.instance).getNextStartedActivity();
		// The phone number and text go into the query unchanged for this input. The intent is also
		// pinned to one package.
		assertEquals("https://api.whatsapp.com/send?phone=4912&text=hi", sent.getDataString());
		assertEquals("com.whatsapp", sent.getPackage());

		android.OpenMap("1.5", "2.5", "Home");
		sent = shadowOf(MainActivity.instance).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", sent.getComponent().getPackageName());
		// Only the prefix with loc:1.5,2.5 is checked, so whatever follows, such as the label, can
		// change freely.
		assertTrue(sent.getDataString().startsWith("http://maps.google.com/maps?q=loc:1.5,2.5"));

		android.SendEmail("a@b.c", "Hello", "Text", false);
		Intent mail = shadowOf(MainActivity.instance).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@b.c", mail.getDataString());
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

		android.onClickUpdateApp__play("");
		// With an empty argument, the store link uses the app's own package name.
		assertEquals("market://details?id=com.garberel.agent", shadowOf(MainActivity.instance).getNextStartedActivity().getDataString());
	}

	@Test
	public void windowAndUi() {
		WebBridge android = bridge();
		MainActivity activity = MainActivity.instance;
		android.setStatusBarColor("#FF0000");
		// "#FF0000" must become 0xFFFF0000, which is Color.RED with full alpha.
		assertEquals(Color.RED, activity.getWindow().getStatusBarColor());

		android.Clipdata("copied");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		android.showalert_T("Title", "Message", "OK", "afterAlert()");
		// The fourth argument is script to run after the positive button. The looper is idled so
		// the posted evaluation happens before the WebView's last evaluated script is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("afterAlert()", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());

		// The first call arms the exit and two seconds of looper time disarm it. The second call
		// therefore only arms it again and the activity stays. The third call comes at once and
		// finishes the activity.
		android.exitOnDoubleClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		android.exitOnDoubleClick();
		assertFalse(activity.isFinishing());
		android.exitOnDoubleClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void encryptStringDecryptsWithSameKey() throws Exception {
		String encrypted = bridge().encryptString("secret text", "pass");
		// Decryption succeeds only if encryptString used AES/CBC/PKCS5Padding, a key that is the
		// 32-byte SHA-256 digest of the password (AES-256), an IV of new byte[16], and Base64
		// output.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] key = java.security.MessageDigest.getInstance("SHA-256").digest("pass".getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		assertEquals("secret text", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));
	}

	@Test
	public void logFirebaseLogsEventWithParameters() {
		WebBridge android = bridge();
		android.logFirebase("purchase", "[{\"key\":\"item\",\"value\":\"book\"}]");
		// The second argument is read as a JSON list of key/value objects. Text that is not such a
		// list still logs the event, with no parameters.
		android.logFirebase("opened", "not a list");
		// FirebaseAnalytics on this classpath writes the event name and then key=value pairs under
		// the tag Analytics, in call order.
		assertEquals("purchase item=book", ShadowLog.getLogsForTag("Analytics").get(0).msg);
		assertEquals("opened", ShadowLog.getLogsForTag("Analytics").get(1).msg);
	}

	@Test
	public void shareApplicationSendsCopyOfPackageFile() throws Exception {
		WebBridge android = bridge();
		MainActivity activity = MainActivity.instance;
		// The installed APK is read straight from sourceDir so the shared bytes can be compared
		// with it.
		byte[] apk = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());

		android.shareApplication();
		// Two calls in a row must still end with the please-wait toast and a chooser.
		android.shareApplication();
		assertEquals("The app is being prepared for sending, please wait", ShadowToast.getTextOfLatestToast());
		Intent chooser = null;
		// The chooser comes from posted work, so the loop polls at most 500 times 10 ms, about 5
		// s, idling the main looper each round. If no chooser arrives, reading it below throws.
		for (int i = 0; i < 500 && chooser == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			chooser = shadowOf(activity).getNextStartedActivity();
		}
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/vnd.android.package-archive", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		InputStream in = activity.getContentResolver().openInputStream(stream);
		// The content URI must be read through the resolver and must give the APK byte for byte.
		assertArrayEquals(apk, in.readAllBytes());
		in.close();
	}
}
