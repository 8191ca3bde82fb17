/*
 * Keeps API responses as files under the app cache directory and judges their age by each file's
 * modification time. setUrlCache writes text that is already encrypted, and getUrlCache reads it
 * back through DESEncrypt.decrypt. isDue compares the age against one of three fixed timeouts
 * chosen by CacheModel.
 */
package com.dalvadex.welife.utils;

import android.util.Log;

import com.dalvadex.welife.application.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * 接口数据的文件缓存（应用缓存目录下，内容DES加密）
 */
public class CacheUtil {
	private static final String TAG = CacheUtil.class.getSimpleName();

	/** 缓存时长 */
	public enum CacheModel {
		/** 5分钟 */
		CACHE_MODEL_SHORT,
		/** 2小时 */
		CACHE_MODEL_MEDIUM,
		/** 7天 */
		CACHE_MODEL_LONG
	}

	/**
	 * Timeouts are in milliseconds; for example, 1000 * 60 * 5 = 300000 is five minutes.
	 */
	private static final long CACHE_SHORT_TIMEOUT = 1000L * 60 * 5;
	private static final long CACHE_MEDIUM_TIMEOUT = 1000L * 60 * 60 * 2;
	private static final long CACHE_LONG_TIMEOUT = 1000L * 60 * 60 * 24 * 7;

	/** 读取缓存，返回解密后的内容，没有缓存返回null */
	public static String getUrlCache(String name) {
		File file = getFile(name);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// A read or decryption failure is logged and reported as no cache.
			return DESEncrypt.decrypt(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "getUrlCache --> " + e.toString());
			return null;
		}
	}

	/** 写入缓存（data为加密后的内容） */
	public static void setUrlCache(String data, String name) {
		File file = getFile(name);
		try {
			// The parent directory is created first; a write failure is only logged.
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(data.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			Log.e(TAG, "setUrlCache --> " + e.toString());
		}
	}

	/** 缓存是否过期（没有缓存也算过期） */
	public static boolean isDue(String name, CacheModel model) {
		File file = getFile(name);
		if (!file.exists()) {
			return true;
		}
		// Age comes from lastModified, so each setUrlCache call restarts the timer. An age exactly
		// equal to the timeout still counts as fresh.
		long age = System.currentTimeMillis() - file.lastModified();
		switch (model) {
		case CACHE_MODEL_SHORT:
			return age > CACHE_SHORT_TIMEOUT;
		case CACHE_MODEL_MEDIUM:
			return age > CACHE_MEDIUM_TIMEOUT;
		// Any model not named above uses the seven-day timeout.
		default:
			return age > CACHE_LONG_TIMEOUT;
		}
	}

	private static File getFile(String name) {
		// The name is appended straight to the directory path with no separator added, so it needs
		// a leading separator to land inside the cache directory.
		return new File(App.getInstance().getCacheDir().getPath() + name);
	}
}
