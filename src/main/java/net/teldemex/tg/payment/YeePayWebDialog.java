/*
 * Shows a YeePay payment page in a window sized to 95% of the screen height and 99% of its width,
 * titled from the intent's title extra. The result starts as 5 and becomes 4 once the WebView
 * navigates to a URL containing one of the success markers. The back key opens a confirm dialog
 * whose confirm button returns whichever code is current and closes the screen. Every link loads
 * inside the view.
 */
package net.teldemex.tg.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.useche.www.R;

import desire.Web2Java;

import net.teldemex.tg.common.web.WebDialogChromeClient;
import net.teldemex.tg.function.order.ConfirmOrderActivity;

/**
 * 易宝支付对话框
 */
@SuppressLint("SetJavaScriptEnabled")
public class YeePayWebDialog extends Activity implements Web2Java.OnWebResponse {

    private WebView webView;

    private ProgressBar progressBar, topProgressBar;

    private Dialog dialog;

    private TextView title;

    private Intent resultIntent;

    /**
     * The back key shows the confirm dialog only while this is true.
     */
    private boolean backKeyEnable = true;

    /**
     * Holds the current result for the caller. It starts at 5, and a success URL sets it to 4;
     * nothing here sets it back to 5.
     */
    private int resultCode = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_popwin);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (display.getHeight() * 0.95);
        p.width = (int) (display.getWidth() * 0.99);
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);

        setupWebView();
    }

    private void setupWebView() {
        resultIntent = new Intent(this, ConfirmOrderActivity.class);
        // Sets result 5 at once, so the caller gets it even if the screen ends without the confirm
        // button.
        setResult(5, resultIntent);
        String url = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_URL");
        String titleText = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE");

        dialog = new Dialog(this, R.style.transparentDialog);
        dialog.setContentView(R.layout.dialog_alert);
        Button cancel = (Button) dialog.findViewById(R.id.left_button);
        cancel.setOnClickListener(new YeePayCancelListener());
        Button confirm = (Button) dialog.findViewById(R.id.right_button);
        confirm.setOnClickListener(new YeePayConfirmListener());
        dialog.setCanceledOnTouchOutside(false);

        title = (TextView) findViewById(R.id.title);
        title.setText(titleText);
        webView = (WebView) findViewById(R.id.deal_about_content);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);

        Web2Java web2Java = new Web2Java();
        web2Java.setOnWebResponse(this);

        webView.clearCache(true);
        webView.setWebChromeClient(new WebDialogChromeClient(progressBar, topProgressBar));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // a success page marks the payment as done
                if (url.contains("paymobile/query/pay/success")
                        || url.contains("pay_result=0")
                        || url.contains("http://www.shop.example/")) {
                    resultCode = 4;
                    YeePayWebDialog.this.setResult(4, resultIntent);
                }
                // Every link, on any host, loads in this WebView; returning true stops the default
                // handling.
                v.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.addJavascriptInterface(web2Java.getObj(), "demo");

        // The extra here is an address and is fetched with loadUrl.
        webView.loadUrl(url);
    }

    @Override
    @JavascriptInterface
    public void onresponse() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With backKeyEnable false, the back key is still consumed and nothing happens.
            if (backKeyEnable) {
                dialog.show();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private class YeePayConfirmListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sets resultCode again with the same intent: 4 after a success URL, 5 otherwise.
            YeePayWebDialog.this.setResult(resultCode, resultIntent);
            finish();
        }
    }

    private class YeePayCancelListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismisses only the dialog, and the payment page keeps running.
            dialog.cancel();
        }
    }
}
