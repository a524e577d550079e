/*
 * Robolectric tests of the popup windows that the main WebView opens for window.open. Each popup
 * is a ChildWebView placed in popupHost, counted by PopupWindowManager and shown through
 * popupContainer. The first test stacks two popups and then removes them four ways: closeLast, the
 * page's window.close, the back-press dialog and the close button. After each slide it checks the
 * count and the container's visibility. The second test checks that a popup's own chrome client
 * still sends file picking and camera permission through MainActivity.
 */
package com.garberel.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.bridge.ChildWebView;
import app.bridge.PopupWindowManager;
import com.garberel.agent.WebView.WebView;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	/** The page's window.open, as the WebView hands it to the chrome client. */
	static ChildWebView open(WebChromeClient chrome, android.webkit.WebView opener) {
		// onCreateWindow only returns true or false. The new WebView comes back by being set on
		// this transport, which Message.obtain stores as the message's obj.
		android.webkit.WebView.WebViewTransport transport = opener.new WebViewTransport();
		Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
		// The arguments are isDialog false and isUserGesture true, as for a click-started
		// window.open. A false return means the client refused the popup, and the test stops here.
		assertTrue(chrome.onCreateWindow(opener, false, true, message));
		return (ChildWebView) transport.getWebView();
	}

	/** Lets the slide animations run to their end. */
	static void slide() {
		// Advances the paused main looper's clock by one second, so animations and delayed
		// callbacks due within that time run. The asserts after slide() need each removal to
		// finish inside that second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void windowOpenSlidesPopupUpAndClosingTakesItAway() {
		MainActivity activity = MainActivityTest.start();
		WebView web = MainActivity.webView;
		PopupWindowManager popups = web.popupManager;
		ChildWebView first = open(shadowOf((android.webkit.WebView) web).getWebChromeClient(), web);
		assertSame(first, web.popupHost.getChildAt(0));
		// A popup must not get universal access from file URLs.
		assertFalse(first.getSettings().getAllowUniversalAccessFromFileURLs());
		assertEquals(View.VISIBLE, web.popupContainer.getVisibility());
		assertEquals(1, popups.count());
		assertTrue(popups.isOpen());

		// The second popup opens from the first popup's own chrome client, so nested popups land
		// in the same manager and the count becomes 2.
		ChildWebView second = open(shadowOf((android.webkit.WebView) first).getWebChromeClient(), first);
		assertEquals(2, popups.count());
		// A popup leaves the count only after its slide ends, hence slide() before the check. The
		// container stays visible while one popup remains.
		popups.closeLast();
		slide();
		assertEquals(1, popups.count());
		assertEquals(View.VISIBLE, web.popupContainer.getVisibility());

		// Acts as the first popup's page calling window.close. With no popups left the container
		// becomes INVISIBLE, not GONE, and isOpen turns false.
		shadowOf((android.webkit.WebView) first).getWebChromeClient().onCloseWindow(first);
		slide();
		assertEquals(0, popups.count());
		assertEquals(View.INVISIBLE, web.popupContainer.getVisibility());
		assertFalse(popups.isOpen());

		open(shadowOf((android.webkit.WebView) web).getWebChromeClient(), web);
		// With a popup open, the back press must raise an alert whose positive button leads to the
		// popup being removed.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		slide();
		assertEquals(0, popups.count());

		open(shadowOf((android.webkit.WebView) web).getWebChromeClient(), web);
		activity.findViewById(R.id.mainCloseButton).performClick();
		slide();
		assertEquals(0, popups.count());
		assertEquals(View.INVISIBLE, web.popupContainer.getVisibility());
	}

	@Test
	public void popupGetsPickedFileAndCamera() {
		MainActivity activity = MainActivityTest.start();
		ChildWebView popup = open(shadowOf((android.webkit.WebView) MainActivity.webView).getWebChromeClient(), MainActivity.webView);
		WebChromeClient chrome = shadowOf((android.webkit.WebView) popup).getWebChromeClient();
		// MainActivityTest.pickFile drives a chooser through the popup's chrome client. The popup
		// must get back the single content URI that helper supplies.
		assertArrayEquals(new Uri[] { Uri.parse("content://files/photo.png") }, MainActivityTest.pickFile(activity, chrome, popup));

		MainActivityTest.MediaRequest request = new MainActivityTest.MediaRequest();
		chrome.onPermissionRequest(request);
		// answer() replies to the permission request made under code 9803. After the grant, the
		// page's request must have been granted video capture and nothing else.
		MainActivityTest.answer(activity, 9803, PackageManager.PERMISSION_GRANTED);
		assertArrayEquals(new String[] { PermissionRequest.RESOURCE_VIDEO_CAPTURE }, request.granted);
	}
}
