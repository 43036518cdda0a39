/*
 * Hosts the password-recovery web page inside BaseActivity's titled layout. WebDialogChromeClient
 * turns script dialogs into AlertDialogs and drives two progress bars: one from the layout and one
 * from the title bar via showProgressBar. Links to other hosts open in an external viewer. The
 * page can close this screen through the Web2Java bridge exposed as "demo", which calls
 * onresponse.
 */
package net.teldemex.tg.function.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.useche.www.R;

import desire.Web2Java;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.web.WebDialogChromeClient;

public class FindPasswordActivity extends BaseActivity implements
		Web2Java.OnWebResponse {
	private WebView webView;
	private ProgressBar progressBar;
	private ProgressBar secondProgressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout(R.layout.refund_order);
		this.showTitle(getString(R.string.login_find_password));
		Web2Java web2Java = new Web2Java();
		web2Java.setOnWebResponse(this);
		webView = (WebView) this.findViewById(R.id.webview);
		secondProgressBar = this.showProgressBar();
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		// Passing true also drops cached files on disk, so the page is fetched fresh each time the
		// screen opens.
		webView.clearCache(true);
		webView.setWebChromeClient(new WebDialogChromeClient(progressBar,
				secondProgressBar));
		// Returning true in both branches stops the WebView's default navigation, so the host
		// check decides where every link opens.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the site's own pages load here, where the bridge is; other links go to the system.
				if ("www.shop.example".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		// 设置此属性，可任意比例缩放。大视图模式
		webView.getSettings().setBuiltInZoomControls(true);
		// Registered before loadUrl so the page's scripts can find "demo" on the first load.
		webView.addJavascriptInterface(web2Java.getObj(), "demo");
		webView.loadUrl("https://www.shop.example/index.php?mod=wap&code=get_password");
		
	}

	@Override
	protected void handleAction(int actionId) {
		// Only the back action is handled; any other action id is ignored.
		if (actionId == BACK_ID) {
			finish();
		}
	}

	@Override
	public void onresponse() {
		finish();
	}
}
