/*
 * Replaces FileChooserParams.parseResult in Robolectric runs: an OK result whose intent carries a
 * data URI gives a one-element array holding it, and every other case gives null.
 */
package com.garberel.agent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host stand-in: Robolectric has no WebView provider, whose statics turn a chooser's result into the files picked. */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

	@Implementation
	protected static Uri[] parseResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		return new Uri[] { data.getData() };
	}
}
