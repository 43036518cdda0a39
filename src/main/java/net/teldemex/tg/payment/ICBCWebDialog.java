/*
 * Shows the ICBC payment page in a window sized to 95% of the screen height and 99% of its width.
 * The intent's URL extra is loaded as HTML content in GBK, not fetched as an address. The back key
 * and the top-bar back button both open a confirm dialog: confirm returns result 14 and closes,
 * while cancel only closes the dialog. A JavaScript call through the "demo" bridge also returns 14
 * and closes.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.useche.www.R;

import desire.Web2Java;

import net.teldemex.tg.common.web.WebDialogChromeClient;
import net.teldemex.tg.function.order.ConfirmOrderActivity;

/**
 * 工行支付对话框
 */
@SuppressLint("SetJavaScriptEnabled")
public class ICBCWebDialog extends Activity implements Web2Java.OnWebResponse {

    private WebView webView;

    private ProgressBar progressBar, topProgressBar;

    private Dialog dialog;

    private TextView title;

    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_popwin);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // On a 1920 by 1080 display this gives 1824 by 1069 px, since 1069.2 is truncated.
        p.height = (int) (display.getHeight() * 0.95);
        p.width = (int) (display.getWidth() * 0.99);
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);

        setupWebView();
    }

    private void setupWebView() {
        String url = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_URL");

        // Built here, before anything can show it; onKeyDown and the back button both use this
        // field.
        dialog = new Dialog(this, R.style.transparentDialog);
        dialog.setContentView(R.layout.dialog_alert);
        Button cancel = (Button) dialog.findViewById(R.id.left_button);
        cancel.setOnClickListener(new ICBCCancelListener());
        Button confirm = (Button) dialog.findViewById(R.id.right_button);
        confirm.setOnClickListener(new ICBCConfirmListener());
        dialog.setCanceledOnTouchOutside(false);

        title = (TextView) findViewById(R.id.title);
        title.setText("工行支付");

        backButton = findViewById(R.id.topbar_iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        webView = (WebView) findViewById(R.id.deal_about_content);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);

        Web2Java web2Java = new Web2Java();
        web2Java.setOnWebResponse(this);

        // Clears cached content, including disk files, before the payment page loads.
        webView.clearCache(true);
        webView.setWebChromeClient(new WebDialogChromeClient(progressBar, topProgressBar));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.addJavascriptInterface(web2Java.getObj(), "demo");

        // loadData treats the string as the page's markup, so the extra must hold HTML rather than
        // an address.
        webView.loadData(url, "text/html", "gbk");
    }

    @Override
    public void onresponse() {
        // Uses the same code and intent as the confirm button, so the caller sees the same result
        // either way.
        setResult(14, new Intent(this, ConfirmOrderActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never closes the screen directly; it only offers the confirm dialog, and
            // returning true consumes the key.
            dialog.show();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private class ICBCConfirmListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ICBCWebDialog.this, ConfirmOrderActivity.class);
            ICBCWebDialog.this.setResult(14, intent);
            finish();
        }
    }

    private class ICBCCancelListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dismisses only the dialog, and the payment page stays open.
            dialog.cancel();
        }
    }
}
