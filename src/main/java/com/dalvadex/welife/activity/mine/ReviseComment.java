/*
 * Revise-comment screen that only inflates its layout and binds the add-time text, the comment
 * input and the confirm button.
 */
package com.dalvadex.welife.activity.mine;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;

/**
 * 修改评价界面
 */
public class ReviseComment extends BaseActivity {
	private TextView tvAddTime;
	private EditText etComment;
	private Button btnComfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initActivity();

	}

	/**
	 * Views are only looked up; no text is set and no click listener is attached in this class.
	 */
	private void initActivity() {
		tvAddTime = (TextView) findViewById(R.id.tvAddTime);
		etComment = (EditText) findViewById(R.id.etComment);
		btnComfirm = (Button) findViewById(R.id.btnComfirm);

	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_revise_comment;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_revise_comment;
	}
}
