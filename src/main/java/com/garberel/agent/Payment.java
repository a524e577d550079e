package com.garberel.agent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

import app.util.BridgeUtils;

public class Payment extends BaseActivity {
    public WebView webView;
    public ProgressDialog progressDialog;
    public String callback;
    public Payment activity;

    @JavascriptInterface
    public String getVersionName() {
        return "3.0";
    }

    @Override
    public final void onBackPressed() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Cancel Payment ?").setMessage("Are you sure you want to cancel payment ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String callback = Payment.this.callback + "(false,-1,{});";
                if (MainActivity.instance != null) {
                    MainActivity.webView.executeScript(callback);
                }
                Payment.this.finish();
            }
        }).setNegativeButton("No", null).show();
    }

    @JavascriptInterface
    public void onCompletePayment(String js) {
        if (MainActivity.instance != null) {
            MainActivity.webView.executeScript(js);
        }
        finish();
    }

    @JavascriptInterface
    public String callbackFunctionName() {
        return callback;
    }

    @JavascriptInterface
    public String getCookies(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment);
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        callback = intent.getStringExtra("callback");
        activity = Payment.this;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("def", MODE_PRIVATE);
        int pay_u_status = pref.getInt("pay_u_status", 0);
        if (pay_u_status != 1) finish();
        BridgeUtils.putIntPreference(activity, "pay_u_status", 2);
        progressDialog = new ProgressDialog(Payment.this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        webView = findViewById(R.id.wv);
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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                try {
                    progressDialog.cancel();
                    super.onPageFinished(view, url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    progressDialog.show();
                    super.onPageStarted(view, url, favicon);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        webView.addJavascriptInterface(Payment.this, "android");
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        progressDialog.show();
        webView.getSettings().setTextZoom(100);
        webView.loadData(content, "text/html", "UTF-8");
    }

    @Override
    public final void onDestroy() {
        progressDialog.dismiss();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

}
