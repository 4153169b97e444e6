/*
 * Loads the URL extra into a WebView with JavaScript enabled, and uses the back key for page
 * history before leaving the activity.
 */
package com.melsalio.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsalio.R;

/**
 * Shows the page given in the extra "URL"; links open in the same view, back goes back a page.
 */
public class ActivityBrowser extends Activity {

	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_view);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("URL");
		// Without the extra the page stays blank.
		if (url != null)
			mWebView.loadUrl(url.trim());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is history; otherwise the default handling closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
