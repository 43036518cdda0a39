/*
 * Downloads an update APK on a background thread and shows its progress in an ongoing
 * notification. onStart posts the notification and starts a DownloadTask, which runs downloadApk.
 * Its HTTP callback streams the body to a file and posts PROGRESS, FINISHED or FAIL messages to
 * handler, which updates the notification, installs the file or shows a toast. The notification
 * field is set by showNotification before the thread starts and is read by handler. Every notify
 * and cancel call uses id 1, and cancelNotification also stops the service.
 */
package net.teldemex.tg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.useche.www.R;

import desire.FileUtil;
import desire.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import net.teldemex.tg.common.api.HttpHelper;
import net.teldemex.tg.common.util.CommonUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class DownloadService extends Service {
	/**
	 * The codes of the messages the download thread sends to handleMessage.
	 */
	private static final int PROGRESS = 1;
	private static final int FINISHED = 2;
	private static final int FAIL = 3;
	private NotificationManager notificationManager;
	private Notification notification;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case PROGRESS:
				// rate is the percentage as a string with up to two decimals, e.g. "10.24": the
				// bar takes its integer part 10 out of 100 and the title shows "10.24%".
				String rate = message.obj.toString();
				notification.contentView.setProgressBar(R.id.update_progressbar,
						100, Double.valueOf(rate).intValue(), false);
				String title = String.format(getString(R.string.upgrage_download_tips),
						rate+"%");
				notification.contentView.setTextViewText(R.id.title,
						title);
				notificationManager.notify(1, notification);
				
				break;
			case FINISHED:
				File file = (File) message.obj;
				CommonUtils.installApk(DownloadService.this, file);
				cancelNotification();
				
				break;
			case FAIL:
				Toast.makeText(DownloadService.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public class DownloadTask implements Runnable {
		private String url;
		
		public DownloadTask(String url) {
			this.url = url;
		}
		
		@Override
		public void run() {
			downloadApk(this.url);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Removes notification 1 and stops the service; reached on FINISHED, on an I/O error and after
	 * downloadApk's request returns.
	 */
	public void cancelNotification() {
		this.notificationManager.cancel(1);
		super.stopSelf();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.notificationManager = (NotificationManager)super.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// With an empty or missing URL the notification is still shown, but no download thread
		// starts.
		String downloadUrl = intent.getStringExtra("download_url");
		
		this.showNotification();
		
		if (!TextUtils.isEmpty(downloadUrl)) {
			DownloadTask downloadTask = new DownloadTask(downloadUrl);
			new Thread(downloadTask).start();
		}
	}

	/**
	 * Runs on the download thread. Once getWithCallback returns, the notification is cancelled and
	 * the service stopped, whatever the outcome.
	 */
	protected void downloadApk(String url) {
		HttpHelper.getWithCallback(url, null, new HttpUtil.onResponse() {
			@Override
			public String a(HttpResponse resp) {
				// The path is fixed, so each download overwrites the same file.
				String filepath = CommonUtils.getStorageDir()+"/download/teldemex.apk";
				FileUtil.a(filepath);
				
				// Any status other than 200 goes straight to the FAIL message in the else branch.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK && resp.containsHeader("Content-Length")) {
					// A Content-Length header is required (without one the download fails). totalSize
					// is the denominator for the percentage.
					String fileSize = resp.getHeaders("Content-Length")[0].getValue();
					double totalSize = new Double(fileSize);
					// 取HTTP响应内容
					HttpEntity entity = resp.getEntity();
					try {
						InputStream is = entity.getContent();
						// 创建byte数组作为缓冲区
						byte[] buf = new byte[512];	//  512 bytes
						int readLen = -1;
						int currentLen = 0;
						int readCount = 0;
						// 输出的文件流
						File file = new File(filepath);
						FileOutputStream output = new FileOutputStream(file);
						while ((readLen = is.read(buf)) > 0) {
							currentLen += readLen;
							readCount++;
							// 每下载大约100K就发送一次更新进度消息
							if ((readCount * 512) % (512 *200) == 0 || currentLen == totalSize) {
								double progress = currentLen * 100.0 / totalSize;
								BigDecimal bd = new BigDecimal(progress);
								double result = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
								Message msg = DownloadService.this.handler.obtainMessage();
								msg.what = PROGRESS;
								msg.obj = (new Double(result)).toString();
								DownloadService.this.handler.sendMessage(msg);
							}
							// 将缓冲区中的数据写入到文件中
							output.write(buf, 0, readLen);
						}
						// 清理缓冲区数据
						output.flush();
						output.close();
						Message message = DownloadService.this.handler.obtainMessage();
						// The APK is installed only if its signing certificates match the
						// installed app's; otherwise the file is deleted and FAIL is sent.
						if (hasMatchingSignature(file)) {
							message.what = FINISHED;
							message.obj = file;
						} else {
							file.delete();
							message.what = FAIL;
						}
						DownloadService.this.handler.sendMessage(message);
					} catch (IOException e) {
						cancelNotification();
						e.printStackTrace();
					}
				} else {
					Message message = DownloadService.this.handler.obtainMessage();
					message.what = FAIL;
					DownloadService.this.handler.sendMessage(message);
				}
				return null;
			}
		});
		
		this.cancelNotification();
	}

	/**
	 * Compares the signing certificates of the APK and of this installed package as sets, so order
	 * and duplicates do not matter. Returns false if the archive can't be parsed, either side has
	 * no signatures, or the package isn't found.
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showNotification() {
		String tickerText = getString(R.string.upgrade_notify_tips);
		long when = System.currentTimeMillis();
		this.notification = new Notification(R.drawable.app_download_task,
				tickerText, when);
		// An ongoing notification cannot be swiped away by the user; it stays until cancel(1).
		this.notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notif_version_update);
		contentView.setTextViewText(R.id.update_title, getString(R.string.upgrade_notify_tips));
		this.notification.contentView = contentView;
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.notification.contentIntent = contentIntent;
		notificationManager.notify(1, this.notification);
	}
	
	@Override
	public void onDestroy() {
		this.notificationManager.cancel(1);
		super.onDestroy();
	}
}
