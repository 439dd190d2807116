package com.brilara.tcgutils.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;

/**
 * Shows the link of the "LINK_URL" extra inside the app; back goes back in the page history
 * first. When MKM's sign-in sends the page to the app's callback, the access it carries is stored
 * and handed back as the activity's result.
 */
public class TCGWebViewActivity extends Activity {

	private static final String MKM_CALLBACK_URL = "https://www.cardmarket.com/callback";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// Links followed from the page stay in this view, except MKM's sign-in callback.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(MKM_CALLBACK_URL)) {
					return false;
				}
				Uri uri = Uri.parse(url);
				Intent result = new Intent();
				result.putExtra(AuthenticateImpl.EXTRA_ACCESS_KEY, uri.getQueryParameter("access_token"));
				result.putExtra(AuthenticateImpl.EXTRA_ACCESS_SECRET, uri.getQueryParameter("access_secret"));
				AuthenticateImpl.storeAccess(TCGWebViewActivity.this, result);
				setResult(RESULT_OK, result);
				finish();
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("LINK_URL"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
