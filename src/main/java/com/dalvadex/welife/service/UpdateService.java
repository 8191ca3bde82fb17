/*
 * Downloads an APK from the url extra on a background thread and then opens the system installer
 * for it. onStartCommand starts a thread that calls download. The result is posted to the
 * main-looper handler created in onCreate, which calls install on success and stops the service
 * for that start id in both cases.
 */
package com.dalvadex.welife.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本并提示安装（启动时传入 "url"）
 */
public class UpdateService extends Service {
	private final static String TAG = UpdateService.class.getSimpleName();
	/** 保存的文件名 */
	public final static String APK_NAME = "welife.apk";

	/**
	 * Created in onCreate, before any start command can use it, so that install and stopSelf run
	 * on the main thread.
	 */
	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (apk != null) {
							install(apk);
						}
						// stopSelf(startId) stops the service only if no later start has arrived,
						// so a newer download is not cut off.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// The system does not restart the service if it is killed during a download.
		return START_NOT_STICKY;
	}

	/** 下载到应用的存储目录，失败返回null */
	private File download(String url) {
		// App-specific external storage is preferred, with internal files as the fallback when it
		// is unavailable. Each download overwrites the same file name.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		File file = new File(dir, APK_NAME);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200, redirects included, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download --> " + conn.getResponseCode());
				return null;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "download --> " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 打开安装界面 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the activity is started from a service context rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
