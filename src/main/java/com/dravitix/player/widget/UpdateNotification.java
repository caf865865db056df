/*
 * Singleton that shows an ongoing progress notification while the update APK downloads, then hides
 * it and opens the system installer if the file's package name and signatures match this app.
 * showDownNotification builds the RemoteViews notification and starts a DownloadTask that reports
 * to mHandler. DownThread downloads into temp.apk and reports through the same messages: 5 sets
 * the total size, 6 reports bytes done, 7 delivers the finished file. The cases for messages 6 and
 * 7 read notification, manager and mContext, which showDownNotification sets.
 */
package com.dravitix.player.widget;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dravitix.player.R;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.model.VersionInfo;
import com.dravitix.player.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 通知栏进度条
 * 
 */
public class UpdateNotification {

	private Notification notification;
	private NotificationManager manager = null;
	private PendingIntent pIntent = null;
	private RemoteViews view = null;
	private Context mContext;

	/**
	 * Total and last-reported byte counts, kept as doubles so the percentage division is not
	 * integer division.
	 */
	private double totle;
	private double possgress;

	/**
	 * Keeps DownThread's outer download loop running while true.
	 */
	private boolean isStop = true;
	private static UpdateNotification instance;

	/**
	 * The class-level lock makes concurrent first calls share one instance.
	 */
	public static UpdateNotification getInstance() {
		synchronized (UpdateNotification.class) {
			if (instance == null) {
				instance = new UpdateNotification();
			}
		}
		return instance;
	}

	/**
	 * 显示下载的进度条
	 */
	public void showDownNotification(Context context,
			VersionInfo versionInfo) {
		mContext = context;
		manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
		// Notification id 0 is shared by every notify and by the cancel call.
		notification = new Notification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;// 设置为不能取消
		view = new RemoteViews(context.getPackageName(),
				R.layout.widget_progress_notifity);
		Intent nfIntent = new Intent();
		pIntent = PendingIntent.getActivity(context, 0, nfIntent, 0);

		notification.icon = android.R.drawable.stat_sys_download;
		view.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		view.setTextViewText(R.id.tv, "0%");

		notification.contentView = view;
		notification.contentIntent = pIntent;
		manager.notify(0, notification);
		
		DownloadTask dl = new DownloadTask(context, mHandler);
        dl.execute(versionInfo.getAttach(), versionInfo.getAttach());
	}

	class DownThread extends Thread {
		private int compeleteSize;
		private String urlstr;
		private String localfile;

		public DownThread(String url) {
			urlstr = url;
			localfile = FileUtils.getAPKPath();
		}

		@Override
		public void run() {
			while (isStop) {
				try {
					URL url = new URL(urlstr);
					HttpURLConnection conn;
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(Downloader.TIMEOUT);
					conn.setRequestMethod("GET");
					// HttpURLConnection returns -1 when the server sends no length.
					totle = conn.getContentLength();
					File filedir = new File(localfile);
					if (!filedir.exists()) {
						filedir.mkdirs();
					}
					File file = new File(filedir.getAbsolutePath()
							+ "/temp.apk");
					// RandomAccessFile starts writing at offset 0, and "rwd" makes each write
					// reach storage synchronously.
					if (!file.exists()) {
						file.createNewFile();
					}
					// 使用随机文件流
					RandomAccessFile oSavedFile = new RandomAccessFile(
							file.getAbsolutePath(), "rwd");
					InputStream inputStream = conn.getInputStream();
					byte[] buffer = new byte[1024 * 4];
					int length = -1;
					while ((length = inputStream.read(buffer)) != -1) {
						oSavedFile.write(buffer, 0, length);
						// Never reset, so the count keeps growing across passes of the outer loop.
						compeleteSize += length;
						try {
							// A 500 ms pause per 4 KB chunk caps throughput at about 8,192 bytes
							// per second.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = Message.obtain();
						msg.what = 6;
						msg.arg1 = compeleteSize;
						mHandler.sendMessage(msg);
					}

					if (mHandler != null) {
						Thread.sleep(1000);
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = file;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:// 最总大小
				totle = msg.arg1;
				break;
			case 6:
				// Refreshes only after more than 10,240 new bytes, to limit notify calls. Example:
				// total 1,000,000 and arg1 500,000 give 50%.
				if ((msg.arg1 - possgress) > 1024 * 10) {
					RemoteViews view = notification.contentView;
					view.setProgressBar(R.id.pb, (int) totle, msg.arg1, false);
					possgress = msg.arg1;
					view.setTextViewText(R.id.tv,
							(int) (msg.arg1 / totle * 100) + "%");
					manager.notify(0, notification);
				}
				break;
			case 7:
				manager.cancel(0); // 隐藏通知
				// If the check fails the notification is already gone and the installer is not
				// opened.
				if (!isSignedAsInstalled((File) msg.obj)) {
					break;
				}
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * True only when the archive parses, has at least one signature, declares this app's package
	 * name, and has signatures equal in order to the installed ones. Any exception gives false.
	 */
	private boolean isSignedAsInstalled(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
