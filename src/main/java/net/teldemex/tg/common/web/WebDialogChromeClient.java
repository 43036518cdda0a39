/*
 * Replaces the WebView's JavaScript alert, confirm and prompt with AlertDialogs built on the
 * WebView's context, and uses page-load progress to drive two progress bars. Each dialog cannot be
 * cancelled, so the script's JsResult is settled only through a button. Returning true tells the
 * WebView this client owns the result; returning false when showing fails leaves the default
 * handling in place.
 */
package net.teldemex.tg.common.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

public class WebDialogChromeClient extends WebChromeClient {
	/**
	 * Only this bar receives the numeric progress; the second bar is only shown and hidden.
	 */
	private ProgressBar progressBar;
	private ProgressBar secondProgressBar;

	public WebDialogChromeClient(ProgressBar progressBar,
			ProgressBar secondProgressBar) {
		this.progressBar = progressBar;
		this.secondProgressBar = secondProgressBar;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		boolean retval = false;
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		b.setTitle("提示");
		b.setMessage(message);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		});
		// Without a button press the pending JsResult would never be settled and the page script
		// would stay blocked, so dismissing the dialog by back key or outside tap is disabled.
		b.setCancelable(false);
		b.create();
		try {
			b.show();
			retval = true;
		} catch (Exception e) {
		}
		return retval;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		boolean retval = false;
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		b.setTitle("提示");
		b.setMessage(message);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		});
		// Cancel makes the script's confirm() return false; the positive button makes it return
		// true.
		b.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});
		b.setCancelable(false);
		b.create();
		try {
			b.show();
			retval = true;
		} catch (Exception e) {
		}
		return retval;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		boolean retval = false;
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		b.setTitle("提示");
		b.setMessage(message);
		// The field is pre-filled with the script's default value; confirming returns the typed
		// text to prompt(), and cancelling settles the prompt without a value.
		final EditText input = new EditText(view.getContext());
		input.setText(defaultValue);
		b.setView(input);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm(input.getText().toString());
			}
		});
		b.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});
		b.setCancelable(false);
		b.create();
		try {
			b.show();
			retval = true;
		} catch (Exception e) {
		}
		return retval;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// At 100 both bars hide. Below 100, each bar is shown again if hidden and the first takes
		// the value; for example, 40 shows both bars with the first at 40.
		if (progress == 100) {
			progressBar.setVisibility(View.GONE);
			secondProgressBar.setVisibility(View.GONE);
		} else {
			if (progressBar.getVisibility() == View.GONE)
				progressBar.setVisibility(View.VISIBLE);
			if (secondProgressBar.getVisibility() == View.GONE)
				secondProgressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
		super.onProgressChanged(view, progress);
	}
}
