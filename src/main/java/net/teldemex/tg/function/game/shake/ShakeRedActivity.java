/*
 * Runs a shake-for-red-packet screen. A shake plays a curtain animation and stops detection, and
 * the end of the upper curtain's animation starts ShakeRedTask. On success a dialog shows the
 * server message, and its OK button re-registers the detector. On failure detection restarts at
 * once and an error toast appears. Lifecycle callbacks pause, resume and finally unregister the
 * detector.
 */
package net.teldemex.tg.function.game.shake;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.HashMap;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.response.ApiResponse2;

/**
 * 摇一摇界面
 */
public class ShakeRedActivity extends BaseActivity  {

	private ProgressDialog progressDialog;
	private AlertDialog resultDialog;
	ShakeDetector shakeDetector = null;
	private RelativeLayout upperShakeImg;//幕布上半部分shake图片
	private RelativeLayout lowerShakeImg;//幕布下半部分shake图片

	private HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.initLayout(R.layout.fragment_shake_red);
		this.showTitleRes(R.string.shank_hongbao);
		// Not cancelable, so the dialog closes only through OK, which registers the detector again
		// before closing.
		resultDialog =new AlertDialog.Builder(this).setCancelable(false).
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shakeDetector.register();
						resultDialog.cancel();
					}
				}).create();
		progressDialog=new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在抽取红包,请稍后");
		upperShakeImg = (RelativeLayout) findViewById(R.id.shakeImgUp);
		lowerShakeImg = (RelativeLayout) findViewById(R.id.shakeImgDown);
		shakeDetector = new ShakeDetector(this);
		shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake() {
				playCurtainAnimation();
				// unregister clears the listening flag, so onResume will not restart detection
				// while a draw is in progress.
				shakeDetector.unregister();
			}
		});
		
	}
	
	/**
	 * Each curtain half slides 38% of its own height apart over 300 ms, then slides back over 300
	 * ms after an 800 ms offset, ending at 1100 ms. Only the upper close animation starts the
	 * request, so each run makes one draw.
	 */
	public void playCurtainAnimation(){
		AnimationSet upperAnimationSet = new AnimationSet(true);
		TranslateAnimation upperOpenAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, -0.38f);
		upperOpenAnimation.setDuration(300);
		upperOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.top_line).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		TranslateAnimation upperCloseAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0.38f);
		upperCloseAnimation.setDuration(300);
		// AnimationSet combines its translations, so the close starts from the open offset and
		// brings the half back to zero.
		upperCloseAnimation.setStartOffset(800);
		upperCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				   // The divider lines show only while the curtain is open.
				   findViewById(R.id.top_line).setVisibility(View.GONE);
				   new ShakeRedTask().execute();
			}
		});
		upperAnimationSet.addAnimation(upperOpenAnimation);
		upperAnimationSet.addAnimation(upperCloseAnimation);
		upperShakeImg.startAnimation(upperAnimationSet);
		
		AnimationSet lowerAnimationSet = new AnimationSet(true);
		TranslateAnimation lowerOpenAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0.38f);
		lowerOpenAnimation.setDuration(300);
		lowerOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		TranslateAnimation lowerCloseAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, -0.38f);
		lowerCloseAnimation.setDuration(300);
		lowerCloseAnimation.setStartOffset(800);
		lowerCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.bottom_line).setVisibility(View.GONE);
			}
		});
		lowerAnimationSet.addAnimation(lowerOpenAnimation);
		lowerAnimationSet.addAnimation(lowerCloseAnimation);
		lowerShakeImg.startAnimation(lowerAnimationSet);
	}
	
	public void shake_activity_back(View v){
		finish();
	}
	

	/**
	 * Plays the curtain and starts a draw without a shake and without unregistering the detector.
	 */
	public void linshi(View view) {
		playCurtainAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		shakeDetector.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		shakeDetector.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shakeDetector!=null) {
			shakeDetector.unregister();
		}
	}

	/**
	 * Every title action closes the screen.
	 */
	@Override
	protected void handleAction(int action) {
		finish();
	}

	/**
	 * 摇红包
	 *
	 */
	class ShakeRedTask extends AsyncTask<Void, String, String> {

		private ApiResponse2 result;

		@Override
		protected void onPreExecute() {
			// The progress dialog cannot be dismissed by the user, so it stays until showPrize or
			// onCancelled cancels it.
			progressDialog.show();
		}


		@Override
		protected String doInBackground(Void... params) {
			return requestPrize(params);
		}

		@SuppressWarnings({ "unchecked" })
		protected String requestPrize(Void... params) {
			// Sends null as the request argument; result keeps the full response for showPrize.
			result = ApiClient.getInstance(ShakeRedActivity.this).drawRedPacket(null);
			return result.status;
		}


		@Override
		protected void onPostExecute(String status) {
			showPrize(status);
		}

		protected void showPrize(String status) {
			progressDialog.cancel();
			// On success the detector stays off until the dialog's OK button. Any other status
			// re-registers it right away and maps the error code to a toast.
			if (status.equals("ok")) {
                   resultDialog.setMessage(result.message);
                   resultDialog.show();
			} else {
				shakeDetector.register();
				ErrorMessages errorMessages = new ErrorMessages();
				CommonUtils.showToast(ShakeRedActivity.this, errorMessages.getErrorMessage(result.errorCode), Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onCancelled() {
			progressDialog.cancel();
		}
	}

}
