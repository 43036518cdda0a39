/*
 * Camera screen that scans a QR code and, if it holds a deal page address, opens that deal's
 * detail screen. The camera opens once a preview surface exists, and a CaptureActivityHandler
 * decodes frames until onPause quits it. handleDecode beeps and vibrates, then checks the text
 * against two address forms. In both forms the text after "view=" becomes the deal id, which goes
 * to DealDetailActivity before this screen finishes. Any other text shows a dialog whose only
 * button closes the screen.
 */
package net.teldemex.tg.qrcode;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.useche.www.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.decoding.InactivityTimer;
import com.google.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.deal.DealDetailActivity;

/**
 * The camera for zxing
 */
public class QrToProduct extends BaseActivity implements SurfaceHolder.Callback, CaptureCallback
{
	
	/**
	 * Created in openCamera and cleared in onPause; getHandler returns it, so it is null while
	 * paused or if the camera failed to open.
	 */
	private CaptureActivityHandler cameraHandler;
	private ViewfinderView viewfinder;
	/**
	 * True between surfaceChanged and surfaceDestroyed; decides whether onResume opens the camera
	 * directly or waits for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on each resume from the ringer mode; false turns off only the sound.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private ProgressDialog progressDialog;

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the coupon scanning layout, so initViews and onResume look up the same view ids
		// there.
		super.initLayout(R.layout.coupon_qr_scanning);

		//初始化标题栏相关数据
		super.showTitleRes(R.string.scan);
		
		// Initialize the CameraManager.
		CameraManager.init(getApplication());
		// Must follow initLayout, because it finds views in that layout.
		initViews();
	}

	@Override
	protected void handleAction(int actionId) {
		// Title bar actions: the second title goes home, back closes this screen, other ids are
		// ignored.
		switch (actionId) {
		case SECOND_TITLE_ID:
			CommonUtils.openHome(this);
			break;
		case BACK_ID:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * 初始化各种控件
	 */
	private void initViews() {
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		//摄像头相关
		if (hasSurface) {
			// The surface still exists, so open the camera here.
			openCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceChanged() to open the
			// camera.
			surfaceHolder.addCallback(this);
			// Push-buffer type is needed for camera preview on older Android versions and ignored
			// on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Non-normal ringer modes turn the beep off; vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (cameraHandler != null) {
			// Stops decoding before the driver closes; a fresh handler is built on the next
			// resume.
			cameraHandler.quitSynchronously();
			cameraHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		// Releases the beep player and clears the field, so nothing keeps the released player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void handleDecode(final Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		final String resultString = rawResult.getText();

		// The first form takes everything after "view=" as the id, untrimmed: text ending in
		// "view=42" gives "42".
		if(resultString.contains("http://www.deals.example/m.php?view=")) {
			String[] deals = resultString.split("view=");
			// If nothing follows "view=", split returns one element: no screen opens and no dialog
			// appears.
			if(deals.length > 1) {
				String dealId = deals[1];
				Intent intent = new Intent(QrToProduct.this, DealDetailActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.DEALID", dealId);
				startActivity(intent);
				// Finishing right after startActivity keeps the scanner off the back stack.
				finish();
			}
		}
		else if(resultString.contains("http://www.deals.example/?view=")) {
			String[] deals = resultString.split("view=");
			if(deals.length > 1) {
				String dealId = deals[1];
				// The second form also cuts the id at "&uid=", so "view=42&uid=7" gives "42".
				if(dealId.contains("&uid=")) {
					dealId = dealId.split("&uid=")[0];
				}
				
				Intent intent = new Intent(QrToProduct.this, DealDetailActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.DEALID", dealId);
				startActivity(intent);
				finish();
			}
		}
		else {
			showResultDialog(getString(R.string.scan_fail), "你所扫描的二维码非本站二维码,请用其他扫描软件扫描");
		}
	}
	
	/**
	 * 显示扫描结果
	 * @param errorMsg
	 */
	private void showResultDialog(String title, String errorMsg)
	{
		// The dialog cannot be cancelled; its single button finishes the activity.
		final Dialog dialog = new Dialog(this, R.style.giftcardDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_default);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
		// The header is fixed; the passed title becomes the first content line, with the message
		// below it.
		dialogTitle.setText(getString(R.string.scan_result));
		TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setText(title + "\n" + errorMsg);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		Button btn1 = (Button) dialog.findViewById(R.id.btn1); //确定
		View btn2 = dialog.findViewById(R.id.btn2);
		btn1.setText(getString(R.string.sure));
		btn1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				finish();
			}
		});
		btn2.setVisibility(View.GONE);
		dialog.findViewById(R.id.bottom_sep).setVisibility(View.GONE);
		dialog.show();
	}
	
	/**
	 * 打开摄像机
	 * @param surfaceHolder
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening the driver throws an I/O or runtime error, the method returns before any
			// handler is created.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		
		// Keeps an existing handler if the camera is reopened while one is still set.
		if (cameraHandler == null) {
			cameraHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}
	
	/**
	 * Nothing happens here; surfaceChanged opens the camera.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {	
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Opens the camera only on the first change after creation; later changes are ignored.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next resume wait for surfaceChanged again.
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinder;
	}

	@Override
	public Handler getHandler() {
		// Null while paused or if the camera could not be opened.
		return cameraHandler;
	}

	@Override
	public void drawViewfinder() {
		viewfinder.drawViewfinder();
	}

	private void initBeepSound()
	{
		// Skipped when beeping is off or a player exists, so resumes reuse one player.
		if (playBeep && mediaPlayer == null)
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);			
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try
			{
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// Gain for each channel on the 0 to 1 scale.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			}
			catch (IOException e)
			{
				// On failure the player is dropped, so scans vibrate without a beep.
				mediaPlayer = null;
			}
		}
	}
	
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200L);
		}
	}
	

}
