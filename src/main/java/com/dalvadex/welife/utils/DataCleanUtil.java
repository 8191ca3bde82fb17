/*
 * Empties the app's cache and databases directories by recursively deleting their contents.
 */
package com.dalvadex.welife.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除应用数据（缓存、数据库）
 */
public class DataCleanUtil {

	/** 清除应用内部缓存 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除应用数据库 /data/data/包名/databases */
	public static void cleanDatabases(Context context) {
		// The databases directory is found as a sibling of the files directory under the app's
		// data folder.
		deleteFilesByDirectory(new File(context.getFilesDir().getParent(), "databases"));
	}

	/** 删除目录下的所有内容，保留目录本身 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			for (File item : files) {
				// Children are emptied first because File.delete fails on a non-empty directory;
				// delete results are ignored, so any file that cannot be removed stays without
				// notice.
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
