/*
 * Controls loading in the main WebView. Every resource request may first be served by the main
 * view itself, and each finished page gets a script that reports its Framework.loaded event back
 * to the app. Link clicks never navigate the view: phone, SMS, mail, map and WhatsApp links are
 * handed to other apps, and all other links are swallowed.
 */
package app.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.garberel.agent.WebView.WebView;

public final class AppWebViewClient extends WebViewClient {

 	public final WebView mainWebView;
 	public final Activity activity;

	@TargetApi(21)
	@Override public final WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView, WebResourceRequest webResourceRequest) {
		String url = webResourceRequest.getUrl().toString();
		// If the main view claims the URL, its own response is used. Any exception falls back to
		// super, which returns null so WebView loads the resource from the network.
		if(this.mainWebView.shouldIntercept(url)){

				try {


					return this.mainWebView.interceptRequest(url);
				} catch (Exception unused) {
					return super.shouldInterceptRequest(webView, webResourceRequest);

				}

		}
		return super.shouldInterceptRequest(webView, webResourceRequest);
	}

	@Override public final boolean shouldOverrideUrlLoading(android.webkit.WebView webView, WebResourceRequest webResourceRequest) {


		String url = webResourceRequest.getUrl().toString();
		if ( !url.startsWith("tel:")) {
			if ( !url.startsWith("sms:")) {
				if ( !url.startsWith("mailto:")) {
					if ( !url.startsWith("geo:0,0?q=")) {
						if ( !url.startsWith("https://wa.me/")) {
							if ( !url.startsWith("https://api.whatsapp.com/")) {
								if ( !url.startsWith("whatsapp:")){ return true; }

							}

							// Only WhatsApp links land here; tel:, sms:, mailto: and geo: links
							// skip this block and reach the identical block below.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							try {
								this.activity.startActivity(intent);
								return true;
							} catch (Exception e) {
								e.printStackTrace();
								return true;
							}
						} }
				}
			}
		}
			// ACTION_VIEW lets the system choose a handler, for example a dialer for tel:123. A
			// failure is only logged, and true still keeps the WebView where it is.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				this.activity.startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;

	}

	@Override public final void onPageFinished(android.webkit.WebView webView, String str) {
		super.onPageFinished(webView, str);
		// Runs after every page finish because each new page has a fresh window object. When the
		// page fires Framework.loaded, the listener calls onLoadComplete on the object exposed as
		// window.android.
		this.mainWebView.executeScript("window.addEventListener(\"Framework.loaded\",function() { window.android.onLoadComplete(); }); console.log('Function initOnLoadComplete added !'); ");
	}

	@Override public final WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView, String str) {
		if(this.mainWebView.shouldIntercept(str)){

			try {


				return this.mainWebView.interceptRequest(str);
			} catch (Exception unused) {
				return super.shouldInterceptRequest(webView, str);

			}

		}
		return super.shouldInterceptRequest(webView, str);
	}

	public AppWebViewClient(WebView webView, Activity activity) {
		this.mainWebView = webView;
		this.activity = activity;
	}
}
