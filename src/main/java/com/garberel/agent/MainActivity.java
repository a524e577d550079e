package com.garberel.agent;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridge.AppManagerBridge;
import app.bridge.AppWebChromeClient;
import app.bridge.AppWebViewClient;
import app.bridge.AudioPermissionGrant;
import app.bridge.ChildWebView;
import app.bridge.IdlePermissionCallback;
import app.bridge.LocationBridge;
import app.bridge.PopupWindowManager;
import app.bridge.VideoPermissionGrant;
import app.bridge.WebBridge;
import app.prefs.HomeUrlLoader;
import app.util.BridgeUtils;

import com.garberel.agent.WebView.WebView;

import base.BaseActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.permission.PermissionRequester;

import tracking.AppInitializer;
import tracking.StatusTracker;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static MainActivity instance;
	public static WebView webView;
	public StatusTracker statusTracker;
	public AppInitializer appInitializer;
	public MainActivity activity;
	public String startUrl = "";
	public RelativeLayout browserLayout, adChildLayout;
	public Callable uiRunnableTask = new Callable() {
		@Override
		public Object call() {
			activity.runOnUiThread(new HomeUrlLoader());
			return null;
		}
	};

	public static void sendResult(String result) {
		if (result != null && result.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("success", true);
				jsonObject.put("error", "");
				jsonObject.put("result", result);
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(jsonObject);
				webView.sendResults(jsonArray);
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the file chooser request; hand the picked files back to the popup on top, else to the page
		View top = webView == null ? null : webView.popupManager.getLastChild();
		if (requestCode == 100 && top instanceof ChildWebView && ((ChildWebView) top).fileChooserCallback != null) {
			((ChildWebView) top).fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			((ChildWebView) top).fileChooserCallback = null;
		} else if (webView != null && requestCode == 100 && webView.fileChooserCallback != null) {
			webView.fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			webView.fileChooserCallback = null;
		}
	}

	@Override
	public final void onBackPressed() {
		if (webView != null) {
			if (webView.popupManager.isOpen()) {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Close window ?").setMessage("Are you sure you want to close this window ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						webView.popupManager.closeLast();
					}
				}).setNegativeButton("No", null).show();
			} else if (!webView.isBlocked) {
				webView.executeScript("window.androidOnBackPressed(true)");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mainCloseButton) {
			webView.popupManager.closeAll();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		try {
			startUrl = getIntent().getStringExtra("iUrl");
		} catch (Exception ignored) {
		}
		activity = this;
		instance = MainActivity.this;
		appInitializer = new AppInitializer(MainActivity.this);
		statusTracker = new StatusTracker(activity);
		appInitializer.context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		appInitializer.setEnabled(false);
		statusTracker.start();
		BridgeUtils.putIntPreference(activity, "pay_u_status", 0);

		webView = findViewById(R.id.wv);
		browserLayout = findViewById(R.id.mainBrowserLayout);
		adChildLayout = findViewById(R.id.mainAdChildLayout);
		TextView titleText = findViewById(R.id.mainTitleText);
		ImageButton closeButton = findViewById(R.id.mainCloseButton);
		closeButton.setOnClickListener(this);

////////////////////////////////////////////////////////////////////////////////////////////
		webView.activity = MainActivity.this;
		webView.popupHost = adChildLayout;
		webView.popupContainer = browserLayout;
		webView.webBridge = new WebBridge(activity, webView);
		webView.appManagerBridge = new AppManagerBridge(webView.activity);
		webView.popupManager = new PopupWindowManager(webView);
		webView.locationBridge = new LocationBridge(webView.activity, webView);
		webView.prefsBridge = new BridgeUtils();

		webView.getSettings().setSupportMultipleWindows(true);
		webView.addJavascriptInterface(webView.webBridge, "android");
		webView.addJavascriptInterface(webView.prefsBridge, "androidx");
		webView.addJavascriptInterface(webView.locationBridge, "androidLocation");
		webView.addJavascriptInterface(webView.appManagerBridge, "androidInstaller");
		webView.addJavascriptInterface(webView.popupManager, "webviewHandler");

		webView.storagePermissionRequester = new PermissionRequester(activity, getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 9801, "We need Storage permission for save file !", "We need Storage permission for save file !", new IdlePermissionCallback());
		webView.audioPermissionRequester = new PermissionRequester(activity, getApplicationContext(), Manifest.permission.RECORD_AUDIO, 9802, "We need microphone permission for record audio !", "We need microphone permission for record audio !", new AudioPermissionGrant(webView));
		webView.cameraPermissionRequester = new PermissionRequester(activity, getApplicationContext(), Manifest.permission.CAMERA, 9803, "We need camera permission for capture photos and videos, please allow !", "We need camera permission for capture photos and videos, please allow !", new VideoPermissionGrant(webView));
///////////////////////////////////////////////////////////////////////////////////////////////////////
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.setAcceptFileSchemeCookies(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		webView.setWebViewClient(new AppWebViewClient(webView, this));
		webView.setWebChromeClient(new AppWebChromeClient(webView, this));
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		webView.getSettings().setTextZoom(100);

		IntentFilter filterInstall = new IntentFilter();
		filterInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
		filterInstall.addDataScheme("package");
		webView.activity.registerReceiver(webView.packageAddedReceiver, filterInstall);

		IntentFilter filterUninstall = new IntentFilter();
		filterUninstall.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filterUninstall.addDataScheme("package");
		webView.activity.registerReceiver(webView.packageRemovedReceiver, filterUninstall);

		WebBridge bridge = webView.webBridge;
		bridge.loadCompleteTask = new Runnable() {
			@Override
			public void run() {
				if (appInitializer != null) {
					appInitializer.loadComplete = true;
					if (appInitializer.installRequested) {
						appInitializer.installNow();
					}
				}
				if (statusTracker != null) {
					statusTracker.pageLoaded = true;
					if (statusTracker.pendingReport) {
						statusTracker.pendingReport = false;
						statusTracker.reportStatus();
					}
				}
				sendResult(startUrl);
			}
		};
		Context bridgeContext = bridge.activity;
		if (bridgeContext == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		bridgeContext.getApplicationContext();
		webView.activity.runOnUiThread(new HomeUrlLoader());
	}

	@Override
	public final void onDestroy() {
		instance = null;
		WebView own = findViewById(R.id.wv);
		unregisterReceiver(own.packageAddedReceiver);
		unregisterReceiver(own.packageRemovedReceiver);
		super.onDestroy();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (webView != null) {
			if (webView.storagePermissionRequester != null)
				webView.storagePermissionRequester.handleResult(requestCode, grantResults);
			if (webView.audioPermissionRequester != null) {
				webView.audioPermissionRequester.handleResult(requestCode, grantResults);
			}
			if (webView.cameraPermissionRequester != null) {
				webView.cameraPermissionRequester.handleResult(requestCode, grantResults);
			}
			if (webView.locationBridge != null && webView.locationBridge.permissionRequester != null)
				webView.locationBridge.permissionRequester.handleResult(requestCode, grantResults);
			View top = webView.popupManager.getLastChild();
			if (top instanceof ChildWebView) {
				((ChildWebView) top).audioPermission.handleResult(requestCode, grantResults);
				((ChildWebView) top).cameraPermission.handleResult(requestCode, grantResults);
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

}
