/*
 * Supplies shared UI settings: image options for lists and a spinning loading animation.
 */
package com.dalvadex.welife.tools;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 公共工具
 */
public class Tools {

	/** 列表图片的加载参数 */
	public static DisplayImageOptions getListOptions() {
		// Caches in memory and on disk, honours EXIF orientation, and decodes to RGB_565, two
		// bytes per pixel with no alpha.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 加载图标旋转动画 */
	public static Animation runAnim() {
		// Pivots at the view's centre and turns once per 1000 ms forever; the linear interpolator
		// keeps the speed constant across turns.
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}
}
