/*
 * Loading dialog with a rotating icon and a tip text; the icon's animation runs from onStart to
 * onStop, that is, while the dialog is shown.
 */
package com.dalvadex.welife.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.tools.Tools;

/**
 * 加载框：转动的图标 + 提示文字
 */
public class LoadingDialog extends Dialog {

	private ImageView ivLoadIcon;
	private TextView tvLoadTip;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.dialog_loading);
		ivLoadIcon = (ImageView) findViewById(R.id.ivLoadIcon);
		tvLoadTip = (TextView) findViewById(R.id.tvLoadTip);
		// Touches outside do not close it; the back key still follows the dialog's cancelable
		// setting.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * @param tip 提示文字
	 */
	public LoadingDialog(Context context, String tip) {
		// Delegates first so that tvLoadTip is already looked up before the text is set.
		this(context);
		tvLoadTip.setText(tip);
	}

	/** 修改提示文字 */
	public void changeTip(String tip) {
		tvLoadTip.setText(tip);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new animation from Tools.runAnim starts each time the dialog is shown.
		ivLoadIcon.startAnimation(Tools.runAnim());
	}

	@Override
	protected void onStop() {
		ivLoadIcon.clearAnimation();
		super.onStop();
	}
}
