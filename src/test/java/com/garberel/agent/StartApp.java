/*
 * A smoke run, not a check: it builds and sets up MainActivity under Robolectric, then prints the
 * URL the static MainActivity.webView last loaded and the class bound to each of five JavaScript
 * interface names.
 */
package com.garberel.agent;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app in its host, Robolectric, and prints what the WebView loaded and which interfaces the page gets. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowWebView web = shadowOf(MainActivity.webView);
		System.out.println("Loaded: " + web.getLastLoadedUrl());
		// Each name must be registered. For an unregistered name, getJavascriptInterface gives
		// null and the getClass call throws, which fails the run.
		for (String name : new String[] { "android", "androidx", "androidLocation", "androidInstaller", "webviewHandler" }) {
			System.out.println("Interface " + name + ": " + web.getJavascriptInterface(name).getClass().getName());
		}
	}
}
