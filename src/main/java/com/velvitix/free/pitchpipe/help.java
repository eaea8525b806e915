/*
 * Help screen, opened from the main screen's menu: its web view shows a page shipped in assets.
 */
package com.velvitix.free.pitchpipe;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class help extends Activity {

	/** The page in assets that this screen shows; About shows its own. */
	protected String mPage = "help.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/" + mPage);
	}
}
