/*
 * Returning false for every link lets a popup WebView load all navigations itself instead of
 * handing them elsewhere.
 */
package app.bridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PlainWebViewClient extends WebViewClient {


	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

		return false;
	}
}
