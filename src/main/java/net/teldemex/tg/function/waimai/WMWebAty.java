/*
 * Shows a web page in a WebView with JavaScript on, passing the user's token in the start URL and
 * exposing a bridge object to the page as "demo". Links on the same host stay in the view, and any
 * other host goes to the system through ACTION_VIEW. The page closes this screen by calling the
 * bridge, which calls back onresponse.
 */
package net.teldemex.tg.function.waimai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.useche.www.R;

import desire.Web2Java;

import net.teldemex.tg.common.util.ValueHelper;

public class WMWebAty extends Activity implements Web2Java.OnWebResponse{
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.aty_waimai);
		 webView=(WebView)findViewById(R.id.webview);
		 webView.getSettings().setJavaScriptEnabled(true);
		 webView.getSettings().setBlockNetworkImage(false);
		 webView.getSettings().setUseWideViewPort(true); 
		 webView.setWebViewClient(new WebViewClient(){ 
		      @Override 
		      public boolean shouldOverrideUrlLoading(WebView v, String url) { 
		           // A link with a different host, or with no host at all (getHost returns null),
		           // fails this equals and leaves the WebView.
		           if (!"wm.example".equals(Uri.parse(url).getHost())) {
		                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		                return true;
		           }
		           v.loadUrl(url); 
		           return true; 
		      } 
		 }); 
		 Web2Java bridge=new Web2Java();
		 bridge.setOnWebResponse(this);
		 webView.addJavascriptInterface(bridge.getObj(), "demo");
		 webView.loadUrl("https://wm.example/m.php?appcode=YOUR_APP_CODE&token="+ValueHelper.getApplication(this).getToken()+"&is_client=1");
	}

	@Override
	@JavascriptInterface
	public void onresponse() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Back walks the WebView history first and closes the screen only when there is no
	        // earlier page; returning true stops the default handling from also closing it.
	        if (webView.canGoBack()) {
	        	webView.goBack();
	        }
	        else
	        	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
