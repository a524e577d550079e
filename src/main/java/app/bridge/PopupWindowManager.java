/*
 * Shows web popups as a stack of WebViews over the main view. open builds a configured
 * ChildWebView, adds it to the main view's popup host, makes the container visible and hands the
 * view to WebView through the creation message. close and closeAll animate views away and hide the
 * container once the host is empty. The host's child order is the stack order, so the last child
 * is the top popup.
 */
package app.bridge;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import app.util.BridgeUtils;
import com.garberel.agent.R;
import com.garberel.agent.WebView.WebView;
import app.permission.PermissionRequester;

public final class PopupWindowManager {
	 public WebView webView;

	public PopupWindowManager(WebView t) {
		this.webView = t;
	}




	@JavascriptInterface
	public void close(final View child) {

		// Removal waits for the slide-down to end, so the popup stays on screen while it slides
		// out; the container is hidden only when no popup remains.
		Animation anim = AnimationUtils.loadAnimation(this.webView.activity, R.anim.slide_down);
		child.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				webView.popupHost.removeView(child);
				if(webView.popupHost.getChildCount()<=0){
					webView.popupContainer.setVisibility(View.INVISIBLE);

				}



			}

			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	@JavascriptInterface
	public View getLastChild(){
		// With no popups, a new detached View is returned instead of null, so callers always
		// receive a view.
		if(webView.popupHost.getChildCount()>0){
			return webView.popupHost.getChildAt(webView.popupHost.getChildCount()-1);
		}
		return new View(webView.activity);
	}

	@JavascriptInterface
	public int count(){
		return webView.popupHost.getChildCount();
	}

	@JavascriptInterface
	public boolean isOpen() {
		return webView.popupHost.getChildCount() > 0 && webView.popupContainer.getVisibility() == View.VISIBLE;
	}

	@JavascriptInterface
	public void closeLast(){
		// Closes only the top popup when one is showing; otherwise closeAll clears whatever is
		// left and hides the container.
		if(isOpen()){
			close(getLastChild());
		}else {
			closeAll();
		}
	}

	@JavascriptInterface
	public void closeAll() {

		Animation anim = AnimationUtils.loadAnimation(webView.activity, R.anim.slide_down);
		// The whole container slides down at once; all popups are removed and the container hidden
		// only after the animation ends.
		webView.popupContainer.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {


			}

			public void onAnimationEnd(Animation animation) {
				webView.popupHost.removeAllViews();
				webView.popupContainer.setVisibility(View.INVISIBLE);


			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	@JavascriptInterface
	public boolean open(WebView mwebView, android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {


		// Made visible first, so the new popup appears even if close or closeAll hid the emptied
		// container earlier.
		webView.popupContainer.setVisibility(View.VISIBLE);


		ChildWebView childWebView = new ChildWebView(mwebView.activity);
		childWebView.setBackgroundColor(mwebView.activity.getResources().getColor(R.color.white));

			childWebView.activity = mwebView.activity;
		// Each popup gets its own BridgeUtils, exposed to its pages under the name androidx.
		childWebView.jsBridge = new BridgeUtils();


        // Multiple-window support lets pages in this popup request further popups, which
        // PopupChromeClient routes back to this manager.
        childWebView.getSettings().setSupportMultipleWindows(true);

		childWebView.addJavascriptInterface(childWebView.jsBridge, "androidx");



		// Request codes 9801 to 9803 keep the three permission requests apart; the storage
		// requester uses a listener that ignores the result.
		new PermissionRequester(childWebView.activity, childWebView.activity.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE", 9801, "We need Storage permission for save file !", "We need Storage permission for save file !", new EmptyPermissionCallback());

		// The audio and camera requesters are stored on the popup because PopupChromeClient calls
		// them when a page asks for the microphone or camera.
		childWebView.audioPermission = new PermissionRequester(childWebView.activity, childWebView.activity.getApplicationContext(), "android.permission.RECORD_AUDIO", 9802, "We need microphone permission for record audio !", "We need microphone permission for record audio !", new AudioPermissionCallback(childWebView));
		childWebView.cameraPermission = new PermissionRequester(childWebView.activity, childWebView.activity.getApplicationContext(), "android.permission.CAMERA", 9803, "We need camera permission for capture photos and videos, please allow !", "We need camera permission for capture photos and videos, please allow !", new VideoPermissionCallback(childWebView));


        WebSettings settings = childWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.setAcceptFileSchemeCookies(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);


		// Links inside a popup load in the popup itself, while its chrome client sends nested
		// windows and close() back to this manager.
		childWebView.setWebViewClient(new PlainWebViewClient());
		childWebView.setWebChromeClient(new PopupChromeClient(childWebView, mwebView));
        CookieManager.getInstance().setAcceptThirdPartyCookies(childWebView, true);

        childWebView.getSettings().setTextZoom(100);
		childWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mwebView.popupHost.addView(childWebView);

		// This follows WebView's multiple-window contract: the new view must be set on the
		// message's transport and the message sent, or the popup's content has nowhere to load.
		android.webkit.WebView.WebViewTransport transport =  (android.webkit.WebView.WebViewTransport)resultMsg.obj;
		transport.setWebView(childWebView);
        resultMsg.sendToTarget();


		Animation anim = AnimationUtils.loadAnimation(mwebView.activity, R.anim.slide_up);
		childWebView.startAnimation(anim);


		// Always returns true, since a window is always supplied.
		return true;
	}
}
