/*
 * Shows a web page in an embedded WebView, taking the address and screen title from intent extras
 * and keeping every link navigation inside the view. A file input on the page opens a system
 * content chooser under request code 1. The WebView's callback is parked in one of two fields: a
 * single-Uri field for the openFileChooser hooks and a Uri-array field for onShowFileChooser.
 * onActivityResult delivers the picked content to whichever field is set and then clears it. The
 * back key steps through page history before leaving the screen.
 */
package net.teldemex.tg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.useche.www.R;

public class GeneralWebView extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;

    /**
     * Set by the openFileChooser overloads; receives at most one Uri and is cleared after
     * delivery.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Set by onShowFileChooser; it takes priority in onActivityResult when both callbacks are set,
     * and is cleared after delivery so the next chooser stores a fresh one.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing URL extra reaches loadUrl as an empty string, and a missing title is shown as
        // empty text.
        url = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_URL");
        title = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE");
        super.initLayout(R.layout.pay_help);
        super.showTitle(null == title ? "" : title);
        // Called after initLayout has been given the layout, because initWebView looks up the
        // webview view by id.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy() so the WebView is released together with the
        // activity.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {

            // The openFileChooser overloads carry no @Override because they are not part of the
            // public WebChromeClient API. Each one stores the single-Uri callback and opens a
            // chooser for any openable type under request code 1. The acceptType and capture
            // arguments are not used.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The parameter shadows the field, so the outer instance is named explicitly.
                // Returning true tells the WebView that this client will answer through
                // filePathCallback.
                GeneralWebView.this.filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation loads in this same WebView instead of being handed to another
                // app; returning true marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url == null ? "" : url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // All four chooser launches share request code 1; any other code is ignored.
        if (requestCode != 1)
            return;
        if (fileCallback == null && filePathCallback == null)
            return;
        // Single-Uri answer for the older callback: null when the chooser was cancelled or
        // returned no intent.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

        // The array callback wins when both are set; the single-Uri callback is answered only when
        // it is the only one pending.
        if (filePathCallback != null) {
            handleFileChooserResult(requestCode, resultCode, intent);
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

    /**
     * Turns the chooser result into the Uri array the WebView expects, then clears the callback.
     * The request code and callback are checked again, so a call with nothing pending does
     * nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 1 || filePathCallback == null)
            return;

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData; for example, two picked files give an
                // array of two Uris.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data URI replaces any ClipData array, so a result carrying both yields an
                // array of exactly one element.
                if (dataString != null)
                    results = new Uri[] { Uri.parse(dataString) };
            }
        }
        // null here (cancel, non-OK result or no intent) tells the WebView nothing was chosen; the
        // callback is still answered and then dropped.
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    protected void handleAction(int actionId) {
        if (actionId == BACK_ID) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back first walks the page history; only when there is none does the key go to the base
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
}
