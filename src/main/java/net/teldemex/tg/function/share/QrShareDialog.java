/*
 * Shows a centered dialog with a QR code that encodes a link built from the given id, plus the
 * service's uid when a service is available. The constructor inflates the layout, builds the
 * bitmap once into qrBitmap and wires two handlers. A long press saves that same bitmap as a JPEG
 * and registers it with the media scanner, and the cancel button dismisses the dialog. The dialog
 * width is set to 80% of the screen, which needs the passed context to be an Activity.
 */
package net.teldemex.tg.function.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.useche.www.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;

/**
 * 二维码图片分享
 * 
 */
public class QrShareDialog extends Dialog {
	public QrShareDialog(Context context, String id) {
		super(context, R.style.qr_share_dialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dl_qr_share);
		qrImageView = (ImageView) findViewById(R.id.image);
		// 生成二维码地址
		if(ServiceHolder.getService(this.getContext())!=null){
			qrBitmap =	createQrBitmap("http://www.dealshop.example/m.php?view="+id+"&uid="+ServiceHolder.getService(this.getContext()).uid);
		}else{
			qrBitmap =	createQrBitmap("http://www.dealshop.example/m.php?view="+id);
		}
			
		qrImageView.setImageBitmap(qrBitmap);
		qrImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Toasts the result of saveBitmap; returning false leaves the long click
				// unconsumed.
				if (saveBitmap(qrBitmap)) {
					CommonUtils.showToast(getContext(), "保存成功");
				} else {
					CommonUtils.showToast(getContext(), "保存失败");
				}

				return false;
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QrShareDialog.this.dismiss();
			}
		});
		WindowManager.LayoutParams layout =getWindow().getAttributes();
		layout.gravity = Gravity.CENTER;
		// The cast below throws ClassCastException unless the context is an Activity.
		DisplayMetrics dm = new DisplayMetrics();      
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);      
		// Example: a screen 1080 pixels wide gives a dialog 864 pixels wide.
		layout.width = (int) (dm.widthPixels*0.8);
		getWindow().setAttributes(layout);

	}

	ImageView qrImageView;
	/**
	 * Built once in the constructor and reused by the long-click save, so the saved image matches
	 * the one on screen.
	 */
	Bitmap qrBitmap;
	Context context;

	/**
	 * 用字符串生成二维码
	 */
	private Bitmap createQrBitmap(String text) {
		Bitmap bitmap = null;
		try {
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会导致图片不清晰
			int width = cn.sharesdk.framework.utils.R.dipToPx(context, 150);
			// Height uses the same conversion of 150 as width, so the matrix and the bitmap are
			// square.
			int height = cn.sharesdk.framework.utils.R.dipToPx(context, 150);
			// 配置参数
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A zero margin drops the quiet zone so the code fills the whole bitmap; level H lets
			// the code still scan when part of it is damaged, at the cost of denser modules.
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会导致图片不清晰
			// width,height最好一致
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,width,height,hints);
			// Pixels are stored row by row, so (x, y) lands at y * width + x; with width 300, x =
			// 5 and y = 2 give index 605.
			int[] pixels = new int[width * height];
			// 开始利用二维码数据创建Bitmap图片，分别设的黑（0xFF000000）白（0xFFFFFFFF）两色
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = Color.BLACK;
					} else {
						pixels[y * width + x] = Color.WHITE;
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			// On an encoding failure the method returns null, and the image view is then given no
			// bitmap.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 保存到指定位置
	 */
	public boolean saveBitmap(Bitmap bmp) {
		// The image goes into a subfolder of the public Pictures directory; mkdir creates only
		// that last folder level.
		String externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		File appDir = new File(externalPath,"dealshop");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// The current time in milliseconds names each file, so repeated saves produce separate
		// files.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// 其次把文件插入到系统图库
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {

			@Override
			public void onScanCompleted(String path, Uri uri) {
			}
		});
		return true;
	}
}
