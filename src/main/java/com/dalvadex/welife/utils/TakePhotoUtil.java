/*
 * Fixes up a photo saved as temp.jpg in the external storage root, then asks the media scanner to
 * index it. resultForTakePhoto drives the other three methods in order: it reads the EXIF
 * orientation, and for a rotated photo it decodes the image, turns the pixels by that angle and
 * overwrites the same file as JPEG. Each helper can also be called alone.
 */
package com.dalvadex.welife.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照后的处理：按照片方向摆正并保存为JPEG，通知图库
 */
public class TakePhotoUtil {
	private static final String TAG = TakePhotoUtil.class.getSimpleName();
	/** 拍照保存的文件名（外部存储根目录下） */
	public static final String TEMP_PHOTO = "temp.jpg";

	/** 拍照返回后调用 */
	public static void resultForTakePhoto(Activity activity) {
		// When no photo exists at this path it returns at once, with no rewrite and no scan
		// broadcast.
		File picture = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO);
		if (!picture.exists()) {
			return;
		}
		int degree = readPictureDegree(picture.getPath());
		// A degree of 0 means an upright photo or unreadable EXIF, and the file is left untouched;
		// a failed decode also leaves it as is.
		if (degree != 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
			if (bitmap != null) {
				saveBitmap(rotateBitmap(bitmap, degree), picture);
			}
		}
		// 通知图库
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picture)));
	}

	/** 照片的旋转角度 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			// Only the three plain rotations map to 90, 180 or 270; mirrored or transposed
			// orientations, the ORIENTATION_NORMAL default and an IOException all give 0.
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		return degree;
	}

	/** 旋转图片 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap shifts the rotated bounds back into view, so a 4000x3000 bitmap turned 90
		// degrees comes out 3000x4000; filtering smooths the resampling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 保存图片为JPEG */
	public static void saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Bitmap.compress writes no EXIF, so the rewritten file carries no orientation tag
			// that could rotate it a second time.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}
}
