/*
 * Camera screen that scans a coupon QR code and verifies it with the server. The camera opens once
 * a preview surface exists, either directly in onResume or later in surfaceChanged. A
 * CaptureActivityHandler then decodes frames until onPause quits it and closes the driver.
 * handleDecode gets each decoded text, beeps and vibrates, splits the text at "#" and starts
 * CouponVerifyTask, which calls the API in the background and shows the deal or an error in a
 * dialog whose only button closes the screen. The activity and the inner task share the progress
 * dialog.
 */
package net.teldemex.tg.qrcode;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.CategoryList;
import net.teldemex.tg.service.model.CartItem;

/**
 * The camera for zxing
 */
public class CouponQRScanning extends BaseActivity implements SurfaceHolder.Callback, CaptureCallback
{
	
	/**
	 * Created in openCamera once the driver opens and cleared in onPause; getHandler returns it,
	 * so it is null while paused or if the camera failed to open.
	 */
	private CaptureActivityHandler cameraHandler;
	private ViewfinderView viewfinder;
	/**
	 * True between surfaceChanged and surfaceDestroyed; decides whether onResume opens the camera
	 * itself or waits for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * This and characterSet are reset to null on every resume and passed unchanged to the handler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on each resume from the ringer mode; false turns off the beep but not the
	 * vibration.
	 */
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Shown while a coupon is being verified; it cannot be cancelled by the user, and only
	 * CouponVerifyTask closes it.
	 */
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
		super.initLayout(R.layout.coupon_qr_scanning);

		//初始化标题栏相关数据
		super.showTitleRes(R.string.scan_title);
		
		// Initialize the CameraManager.
		CameraManager.init(getApplication());
		// Must follow initLayout, because it looks up views in that layout.
		initViews();
	}

	/**
	 * Title bar actions: the second title goes home, back closes this screen, other ids are
	 * ignored.
	 */
	@Override
	protected void handleAction(int actionId) {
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
		//验证二维码的进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		hasSurface = false;
		// Shut down again in onDestroy.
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
		// Silent or vibrate ringer modes turn the beep off for this session; vibration stays on
		// regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Called on every resume, but builds a player only when beeping is allowed and none exists
		// yet.
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (cameraHandler != null) {
			// Stops decoding before the driver closes; clearing the field lets openCamera build a
			// fresh handler on the next resume.
			cameraHandler.quitSynchronously();
			cameraHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	public void handleDecode(final Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		final String resultString = rawResult.getText();
		// Text without "#" is rejected. Otherwise the part before the first "#" is the coupon id
		// and the part after it is the verify code, so "123#456" gives "123" and "456".
		if(resultString.indexOf("#") != -1) {
			String couponId = resultString.split("#")[0];
			String verifyCode = resultString.split("#")[1];
			// The message is set just after showing; showVerifyResult cancels the dialog when the
			// reply arrives.
			progressDialog.show();
			progressDialog.setMessage("正在验证团购券，请稍候");
			CouponVerifyTask task = new CouponVerifyTask(this, couponId, verifyCode);
			// The API call runs off the UI thread, and the result comes back through
			// showVerifyResult on the UI thread.
			task.execute();
		}else {
			showResultDialog(getString(R.string.scan_fail), "你所扫描的二维码非本站二维码,请用其他扫描软件扫描");
		}
		
	}
	
	/**
	 * 显示扫描结果
	 * @param errorMsg
	 */
	private void showResultDialog(String title, String errorMsg)
	{
		// The dialog cannot be cancelled, so the confirm button, which finishes the activity, is
		// the only way out.
		final Dialog dialog = new Dialog(this, R.style.giftcardDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_default);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
		// The header is always the fixed scan-result text; the passed title becomes the first line
		// of the content, with the message below it.
		dialogTitle.setText(getString(R.string.scan_result));
		TextView content = (TextView) dialog.findViewById(R.id.content);
		content.setText(title + "\n" + errorMsg);
		// Scrolling lets a long deal list fit in the content view.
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
		// Hiding the second button and its separator leaves a dialog with a single button.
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
			// CaptureActivityHandler is created.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		
		// Keeps the existing handler if the camera is reopened while one is still set.
		if (cameraHandler == null) {
			cameraHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}
	
	/**
	 * Nothing happens here; the camera opens in surfaceChanged.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {	
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Opens the camera only on the first change after the surface is created; later size or
		// format changes are ignored.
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
		return cameraHandler;
	}

	@Override
	public void drawViewfinder() {
		viewfinder.drawViewfinder();
	}

	private void initBeepSound()
	{
		// Skipped when beeping is off or a player already exists, so repeated resumes reuse one
		// player.
		if (playBeep && mediaPlayer == null)
		{
			// Lets the hardware volume keys adjust the music stream that the beep plays on.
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
				// On failure the player is dropped, so playBeepAndVibrate skips the sound but
				// still vibrates.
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
	
	/**
	 * An inner class so it can reach progressDialog and showResultDialog of the screen; it takes
	 * no execute arguments because the coupon id and code arrive through the constructor.
	 */
	class CouponVerifyTask extends AsyncTask<Void, Void, String>
    {
		
		private String couponId;
		private String verifyCode;
		private Context context;
		
		/**
		 * Reply from verifyCoupon, written in the background and read in showVerifyResult.
		 */
		private CategoryList result;
		
		@Override
		protected String doInBackground(Void... params)
		{
			return requestVerify(params);
		}

	    @Override  
	    protected void onPostExecute(String status)
	    {  
	    	showVerifyResult(status);
	    } 
	    
	    public CouponVerifyTask(Context context, String couponId, String verifyCode)
	    {
	    	this.context = context;
	    	this.couponId = couponId;
	    	this.verifyCode = verifyCode;
	    }
	    
		protected String requestVerify(Void... params)
		{
	    	result = ApiFacade.getInstance(context).verifyCoupon(couponId, verifyCode);
	    	
	    	return result.status;
		}
	    
	    protected void showVerifyResult(String status)
	    {
	    	// Cancelled before any branch, so the progress dialog closes for success, network
	    	// failure and errors alike.
	    	progressDialog.cancel();
	    	 // Success needs both the "ok" status and a deal; "ok" without a deal goes to the
	    	 // error branch.
	    	 if(status.equals("ok") && result.deal != null)
	 		{
	 			StringBuilder dealContentBuffer = new StringBuilder();
	 			dealContentBuffer.append(result.deal.name + "\n");
	 			// Each line ends in a newline, so the item list starts on a line of its own.
	 			dealContentBuffer.append(result.deal.quantity + "份" + "\n");
	 			if(result.deal.items.size() > 0) {
	 				for(CartItem dealItem : result.deal.items) {
		 				dealContentBuffer.append(dealItem.name + ",");
		 			}
		 			// Drops the comma left after the last item: items A and B produce "A,B," which
		 			// becomes "A,B".
		 			String dealContent = dealContentBuffer.substring(0, dealContentBuffer.toString().length() - 1);
		 			showResultDialog(context.getString(R.string.scan_success),dealContent);
	 			}else {
		 			// With no items, the name and quantity lines are shown as built, including the
		 			// trailing newline.
		 			showResultDialog(context.getString(R.string.scan_success),dealContentBuffer.toString());
					
	 			}
	 		}
	 		else {
	 			// This status only shows a toast: no dialog appears and the screen is not closed.
	 			if(status.equals("server.netover")) {
	 				CommonUtils.showToast(context, R.string.error_netover,Toast.LENGTH_SHORT);
				}
	 			else
	 			{
	 				ErrorMessages error = new ErrorMessages();
					CommonUtils.showToast(context, error.getMessage(result.errorCode), Toast.LENGTH_SHORT);
					// Other failures show the mapped error both as a toast and in the dialog that
					// closes the screen.
					showResultDialog(context.getString(R.string.scan_fail),error.getMessage(result.errorCode));
	 			}
			}
	    }
    }
}
