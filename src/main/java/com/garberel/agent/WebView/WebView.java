/*
 * Web view subclass that holds the app's bridges, permission requesters and pending page requests,
 * and sends results and events back to the page as JavaScript. executeScript posts every script to
 * the UI thread, so receivers and bridge code on other threads can call it. sendResults and the
 * package receivers build their scripts on top of it. activity must be set before any script runs.
 * While isBlocked is true, shouldIntercept answers yes for every address, and interceptRequest
 * supplies an empty plain-text body.
 */
package com.garberel.agent.WebView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.RelativeLayout;

import app.bridge.AppManagerBridge;
import app.bridge.LocationBridge;
import app.bridge.PopupWindowManager;
import app.bridge.WebBridge;
import app.permission.PermissionRequester;
import app.util.BridgeUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONArray;

public class WebView extends android.webkit.WebView {
	public Activity activity;
	public RelativeLayout popupHost, popupContainer;
	public WebBridge webBridge;
	public AppManagerBridge appManagerBridge;
	public PopupWindowManager popupManager;
	public LocationBridge locationBridge;
	public BridgeUtils prefsBridge;
	public PermissionRequester storagePermissionRequester, audioPermissionRequester, cameraPermissionRequester;
	public PermissionRequest permissionRequest;
	public ValueCallback<Uri[]> fileChooserCallback;
	// set while the page's own ESC press is under way
	public volatile boolean isBlocked = false;

	public BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A package broadcast's data is package:<name>, so the scheme-specific part is the
			// bare name, e.g. package:com.example.app gives com.example.app.
			executeScript("window.androidOnPackageAdded(\"" + intent.getData().getSchemeSpecificPart() + "\")");
		}
	};

	public BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			executeScript("window.androidOnPackageRemoved(\"" + intent.getData().getSchemeSpecificPart() + "\")");
		}
	};

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void executeScript(final String script) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	public void sendResults(JSONArray results) {
		executeScript("window.androidOnResults(" + results + ")");
	}

	public boolean shouldIntercept(String url) {
		return isBlocked;
	}

	public WebResourceResponse interceptRequest(String url) {
		return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
	}
}
