/*
 * Hosts the refund page for one order in a WebView. The order id from the intent and the session
 * id from ApiFacade go into the page URL's query. Links to the page's own host keep loading in the
 * WebView, other hosts open in an outside app, and page scripts can reach a RefundBack object
 * under the name demo. The page closes through closePage or an action code of 4.
 */
package net.teldemex.tg.function.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.useche.www.R;

import desire.RefundBack;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.web.WebDialogChromeClient;

/**
 * 退款界面包装类
 *
 */
public class RefundOrderActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private ProgressBar loadingBar;

	private String orderId;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.refund_order);

		showTitle(getString(R.string.request_refund));

		// 接受intent传过来的参数
		orderId = getIntent().getStringExtra("net.teldemex.tg.intent.extra.ORDER");

		webView = (WebView) findViewById(R.id.webview);
		loadingBar = showProgressBar();
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// Clearing the cache, disk files included, makes each visit fetch the refund page again.
		webView.clearCache(true);
		webView.setWebChromeClient(new WebDialogChromeClient(progressBar,
				loadingBar));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the host is compared. A link with a different host, or with no host at all,
				// leaves the WebView through ACTION_VIEW.
				if (!"www.shop.example".equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		// The page's scripts can call the demo interface only with JavaScript enabled.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.addJavascriptInterface(new RefundBack(this).getObj(), "demo");

		// The session id goes in as the token parameter, next to oid.
		webView.loadUrl("https://www.shop.example/index.php?mod=refund&appcode=YOUR_APP_CODE&oid=" + orderId + "&token="
				+ ApiFacade.getInstance(this).getSessionId());
	}

	/**
	 * 关闭activity
	 */
	public void closePage() {
		finish();
	}

	/**
	 * 监听动作事件，动作为 4 时关闭页面
	 */
	@Override
	protected void handleAction(int action) {
		switch (action) {
		case 4:
			finish();
			break;
		default:
			break;
		}
	}

}
