/*
 * Shows a full-screen web page with JavaScript enabled, loading the URL passed in the intent
 * extra. A Web2Java bridge is exposed to the page as "demo", and its response callback closes the
 * activity. The back key steps back through the WebView history before it closes the screen.
 */
package net.teldemex.tg.common.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.useche.www.R;

import desire.Web2Java;

public class NoTitleWeb extends Activity implements Web2Java.OnWebResponse {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the extra is absent; it is passed unchanged to loadUrl.
		final String productUrl = this.getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_URL");
		setContentView(R.layout.aty_waimai);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setUseWideViewPort(true);
		// Loading the URL in the same view and returning true keeps every link inside this WebView
		// instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		Web2Java web2Java = new Web2Java();
		web2Java.setOnWebResponse(this);
		webView.addJavascriptInterface(web2Java.getObj(), "demo");
		webView.loadUrl(productUrl);
	}

	@JavascriptInterface
	@Override
	public void onresponse() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal;

		// keyCode 4 is KeyEvent.KEYCODE_BACK. Returning true in both branches stops the default
		// back handling from also running.
		if (keyCode == 4) {
			if (webView.canGoBack())
				webView.goBack();
			else {
				finish();
			}
			retVal = true;
		} else
			retVal = super.onKeyDown(keyCode, event);
		return retVal;
	}
}
