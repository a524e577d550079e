package com.garberel.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.bridge.AppManagerBridge;
import app.bridge.LocationBridge;
import app.bridge.PopupWindowManager;
import app.bridge.WebBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsHomeAndRegistersInterfaces() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView web = shadowOf(MainActivity.webView);
		assertEquals(activity.getString(R.string.home_url), web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("android") instanceof WebBridge);
		assertTrue(web.getJavascriptInterface("androidx") != null);
		assertTrue(web.getJavascriptInterface("androidLocation") instanceof LocationBridge);
		assertTrue(web.getJavascriptInterface("androidInstaller") instanceof AppManagerBridge);
		assertTrue(web.getJavascriptInterface("webviewHandler") instanceof PopupWindowManager);
	}
}
