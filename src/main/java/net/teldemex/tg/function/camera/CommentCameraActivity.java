/*
 * Runs a camera preview that opens the default camera in onResume, configures it through
 * setupCameraParameters (run again on every surface change) and releases it in onPause, so the
 * static camera field holds a live camera only between those calls. Buttons switch the torch, swap
 * between front and back cameras, and take shots. Each shot is written as a JPEG, handed to the
 * media scanner, shown in the thumbnail view and remembered in picturePath. The album, finish and
 * back buttons end the screen with three distinct result codes, and the first two attach the
 * remembered path.
 */
package net.teldemex.tg.function.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.album.ChooceLocalPic;

/**
 * Portrait camera screen. It previews into surfaceView, saves each shot under Pictures/teldemex,
 * and hands the last saved path back to the caller.
 */
public class CommentCameraActivity extends Activity implements SurfaceHolder.Callback {

	// software interaction
	private View albumButton;
	private View finishButton;
	private View backButton;
	
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageView uploadImageView;
	private TextView flashLightView;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	// cameras in use
	private static Camera camera;

	/**
	 * Placeholders until onCreate reads the display metrics. setupCameraParameters compares camera
	 * sizes against these, width against screenHeight and height against screenWidth, because
	 * camera sizes are landscape while the preview is turned 90 degrees.
	 */
	public int screenHeight = 2000;
	public int screenWidth = 2000;
	/**
	 * Tracks which facing clickTurn treats as current; it changes only there, not when onResume
	 * reopens the default camera.
	 */
	public boolean useBackCamera = true;
	
	/**
	 * Path of the most recent shot, replaced by each new one; while it is empty no path extra goes
	 * into the result.
	 */
	private String picturePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_picture_layout);
		flashLightView = (TextView) findViewById(R.id.flash_light);
		uploadImageView = (ImageView) findViewById(R.id.upload_image);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultData = new Intent(CommentCameraActivity.this,
						ChooceLocalPic.class);
				// Back returns RESULT_CANCELED with no path, even when a shot was saved.
				setResult(RESULT_CANCELED, resultData);
				finish();
			}
		});
		
		albumButton = findViewById(R.id.btn_album);
		albumButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent resultData = new Intent(CommentCameraActivity.this,
						ChooceLocalPic.class);
				// The path is attached only once a shot has been saved; otherwise the caller gets
				// the result code alone.
				if (picturePath!=null && !picturePath.equals(""))
					resultData.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", picturePath);
				// RESULT_FIRST_USER differs from RESULT_OK and RESULT_CANCELED, so the caller
				// can tell the album button apart from finish and back.
				setResult(RESULT_FIRST_USER, resultData);
				finish();
			}
		});
		finishButton = findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultData = new Intent(CommentCameraActivity.this,
						ChooceLocalPic.class);
				if (picturePath!=null && !picturePath.equals(""))
					resultData.putExtra("net.teldemex.tg.intent.extra.EXTRA_DATA", picturePath);
				setResult(RESULT_OK, resultData);
				finish();
			}
		});
		
		imageLoader = ImageLoader.getInstance();
		// The second showImageOnLoading call replaces the first, so the square placeholder is what
		// shows while a shot loads.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.defalut_image)
				.showImageOnLoading(R.drawable.defalut_image_square)
				.showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
				.showImageOnFail(R.drawable.list_thumbnail_none_m)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.considerExifParams(true).build();
		surfaceHolder = surfaceView.getHolder();
		// Registering the callback makes surfaceChanged run setupCameraParameters once the preview
		// surface has a size.
		surfaceHolder.addCallback(this);
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(displayMetrics);
        // On a portrait screen heightPixels is the long side, which is matched against camera
        // widths.
        this.screenHeight = displayMetrics.heightPixels;
		this.screenWidth  = displayMetrics.widthPixels;
	}

	public void clickLight(View view) {
		// No camera is open, e.g. between onPause and onResume or after setup failed.
		if (camera == null)
			return;
		Camera.Parameters cameraParams = camera.getParameters();
		// An empty flash mode means the camera reports no flash, so there is nothing to toggle.
		if (cameraParams == null
				|| TextUtils.isEmpty(cameraParams.getFlashMode())) {
			return;
		}
		// Only torch and off flip into each other; other modes such as auto stay as they are,
		// though the parameters are still written back and focus is still started.
		if (cameraParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			flashLightView.setText("关闭");
		} else if (cameraParams.getFlashMode().equals(
				Camera.Parameters.FLASH_MODE_OFF)) {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			flashLightView.setText("开启");
		}
		camera.setParameters(cameraParams);
		// The focus result is ignored; the call only starts a focus pass.
		camera.autoFocus(new Camera.AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean success, Camera focusedCamera) {
			}
		});
	}

	/**
	 * Switches to the first camera found facing the other way; with no such camera, or below
	 * Gingerbread, nothing changes.
	 */
	public void clickTurn(View view) {
		Camera.Parameters cameraParams = camera.getParameters();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (useBackCamera) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// The flag is set before opening here, so it reads front even if setup
						// leaves camera null; in the back branch below it is set after opening.
						useBackCamera = false;
						openCameraById(i);
						if (camera == null)
							return;
						cameraParams = camera.getParameters();
						// openCameraById has just set a rotation of 90; the front camera gets 270
						// instead, the rotation recorded in its saved JPEGs.
						cameraParams.setRotation(270);
						camera.setParameters(cameraParams);
						return;
					}
				} else {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						openCameraById(i);
						useBackCamera = true;
						if (camera == null)
							return;
						cameraParams = camera.getParameters();
						cameraParams.setRotation(90);
						camera.setParameters(cameraParams);
						return;
					}
				}
			}
		}
	}

	public void clickTakePic(View view) {
		// Only the JPEG callback is supplied, so data arrives already encoded and is written to
		// disk as is.
		camera.takePicture(null, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera shotCamera) {
				File pictureStorage = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						"teldemex");
				// Leaves the loop once the folder exists or mkdirs has run; a folder that can't be
				// made fails the write below, which reports it and closes the screen.
				while (true) {
					if (!pictureStorage.exists()) {
						if (!pictureStorage.mkdirs()) {
							break;
						}
					}
					break;
				}

				// Names come from the local time to the second, so two shots in the same second
				// map to one file and the later write replaces the earlier one.
				String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date()) + ".jpg";
				File pictureFile = new File(pictureStorage + File.separator
						+ fileName);
                try {
                    FileOutputStream picFileStream = new FileOutputStream(pictureFile);
                    //写入
                    picFileStream.write(data);
                    //关闭
                    picFileStream.close();
                }catch (Exception e) {
                	CommonUtils.showToast(CommentCameraActivity.this,
							"相机异常退出");
                	finish();
                }
				// Scanning registers the new file with the media store so gallery apps can list
				// it; completion is not awaited.
				MediaScannerConnection.scanFile(CommentCameraActivity.this,
						new String[] { pictureFile.getPath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				imageLoader.displayImage("file://"+pictureFile.getPath(), uploadImageView, displayOptions);
				picturePath = pictureFile.getPath();
				// takePicture halts the preview, so it is restarted here to allow the next shot.
				shotCamera.stopPreview();
				shotCamera.startPreview();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Configures the open camera for portrait capture and starts the preview on surfaceHolder. Any
	 * failure, including no open camera, releases the camera, clears the field and closes the
	 * screen.
	 */
	private void setupCameraParameters() {
		try {
			Camera.Parameters cameraParams = camera.getParameters();
			// Display orientation turns only the on-screen preview, while setRotation sets the
			// orientation recorded for saved JPEGs.
			camera.setDisplayOrientation(90);
			cameraParams.setRotation(90);
			if (cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			int bestWidth = 0;
			int bestHeight = 0;
			// pick the largest supported sizes that still fit the screen
			List<Camera.Size> previewSizeList = cameraParams.getSupportedPreviewSizes();
			// With one size or none there is nothing to choose, so the camera's default size
			// stays.
			if (previewSizeList.size() > 1) {
				for (Camera.Size cur : previewSizeList) {
					// A candidate must beat the best so far in both dimensions and fit the
					// landscape bounds. On a 1080x1920 screen, sizes listed as 1280x720,
					// 1920x1080, 2560x1440 pick 1280x720, then 1920x1080, and skip 2560x1440
					// because 2560 exceeds 1920.
					if (cur.width > bestWidth && cur.height > bestHeight 
							&& cur.width<=screenHeight && cur.height<=screenWidth) {
						bestWidth = cur.width;
						bestHeight = cur.height;
					}
				}				
				if (bestWidth!=0 && bestHeight!=0)
					cameraParams.setPreviewSize(bestWidth, bestHeight);
			}
			// The search continues from the preview choice, so only a picture size larger than it
			// in both dimensions replaces it.
			List<Camera.Size> pictureSizeList = cameraParams.getSupportedPictureSizes();
			if (pictureSizeList.size() > 1) {
				for (Camera.Size cur : pictureSizeList) {
					if (cur.width > bestWidth && cur.height > bestHeight
							&& cur.width<=screenHeight && cur.height<=screenWidth) {
						bestWidth = cur.width;
						bestHeight = cur.height;
					}
				}				
				if (bestWidth!=0 && bestHeight!=0)
					cameraParams.setPictureSize(bestWidth, bestHeight);
			}
			camera.setParameters(cameraParams);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception exception) {
			if (camera != null)
				camera.release();
			camera = null;
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int pixelFormat,
			int width, int height) {
		setupCameraParameters();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open without an id opens the first back-facing camera, so a resume always
			// starts on the back camera.
			camera = Camera.open();
			setupCameraParameters();
		} catch (Exception e) {
			finish();
			CommonUtils.showToast(this, getString(R.string.failed_to_open_camera));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here frees the device camera while the screen is hidden; onResume opens it
		// again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Any camera still open is released first, because opening a camera that is already held
	 * fails; below Gingerbread this method does nothing.
	 */
	private void openCameraById(int cameraId) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			camera = Camera.open(cameraId);
			setupCameraParameters();
		}
	}
}
