/*
 * Dialog in the CustomDialog style with two kinds of content: a tip layout with text and affirm
 * and cancel buttons, or any caller layout with an optional title. Each constructor sets the
 * content first, then fills in the texts, then wires the buttons through initButtons. initButtons
 * sends both buttons to the same listener.
 */
package com.dalvadex.welife.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.welife.R;

/**
 * 自定义对话框
 * <P>提示框：提示文字 + 确定、取消按钮</P>
 * <P>内容框：指定布局 + 标题</P>
 */
public class CustomDialog extends Dialog {

	private DialogListener listener;

	/**
	 * 提示框，自定义按钮文字
	 * @param tip 提示
	 * @param affirm 确定按钮文字
	 * @param cancel 取消按钮文字
	 */
	public CustomDialog(Context context, String tip, String affirm, String cancel, DialogListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
		// The tip layout is expected to contain the tip text and both buttons; these lookups are
		// not null-checked.
		setContentView(R.layout.custom_dialog_1);
		((TextView) findViewById(R.id.tvDialogTip)).setText(tip);
		((Button) findViewById(R.id.btnAffirm)).setText(affirm);
		((Button) findViewById(R.id.btnCancel)).setText(cancel);
		initButtons();
	}

	/**
	 * 提示框，确定、取消
	 * @param tipId 提示文字资源
	 */
	public CustomDialog(Context context, int tipId, DialogListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
		setContentView(R.layout.custom_dialog_1);
		((TextView) findViewById(R.id.tvDialogTip)).setText(tipId);
		initButtons();
	}

	/**
	 * 内容框
	 * @param layoutId 内容布局（标题 tvDialogTitle，按钮 btnAffirm、btnCancel 可选）
	 * @param titleId 标题文字资源
	 */
	public CustomDialog(Context context, int layoutId, int titleId, DialogListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
		// Any layout may be passed; the title and buttons are looked up and used only when the
		// layout has them.
		setContentView(layoutId);
		TextView tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		if (tvTitle != null) {
			tvTitle.setText(titleId);
		}
		initButtons();
	}

	/** 按钮点击交给监听，没有监听则关闭 */
	private void initButtons() {
		// One handler serves both buttons; a listener tells them apart by the view's id and must
		// dismiss the dialog itself, since a button click closes the dialog only when no listener
		// was given.
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss();
				}
			}
		};
		View btnAffirm = findViewById(R.id.btnAffirm);
		if (btnAffirm != null) {
			btnAffirm.setOnClickListener(onClick);
		}
		View btnCancel = findViewById(R.id.btnCancel);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(onClick);
		}
	}

	/** 按钮点击监听 */
	public interface DialogListener {
		public void onClick(View v);
	}
}
