/*
 * Declares what a barcode-capture screen gives the decoding code: its viewfinder and handler,
 * viewfinder redraws, decode results, and activity actions such as finish, startActivity and
 * setResult.
 */
package net.teldemex.tg.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.view.ViewfinderView;

public interface CaptureCallback {
	public void finish();
	public void startActivity(Intent intent) ;
	public void setResult(int resultCode, Intent data);
	public ViewfinderView getViewfinderView();
	public Handler getHandler();
	public void drawViewfinder() ;
	public void handleDecode(Result result, Bitmap image);
}
