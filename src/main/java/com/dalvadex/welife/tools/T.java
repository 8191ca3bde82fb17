/*
 * Shows a short toast with the given text; the private constructor keeps the class from being
 * instantiated.
 */
package com.dalvadex.welife.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class T {

	private T() {
	}

	/** 短时间显示 */
	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
