/*
 * Lets the member type a new nickname, showing the current one as a hint, and hands the typed text
 * back to the caller with result code MyInfo.RESULT_NICK_NAME under the "nickName" extra.
 */
package com.dalvadex.welife.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.model.Member;

/**
 * 用   途：修改昵称<br>
 */
public class EditNickName extends BaseActivity implements TextWatcher{
	private EditText etNickName;
	private Button btnAffirm;
	/**
	 * Starts as the member's current name and is overwritten by each edit, so it holds whatever
	 * gets returned.
	 */
	private String nickName;
	private Member member;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		member = App.getInstance().getMember();
		initActivity();
	}

	private void initActivity() {
		etNickName = (EditText) findViewById(R.id.etNickName);
		etNickName.addTextChangedListener(this);
		if(null!=member){//有效会员
			nickName = member.getMember_name();
			if(!TextUtils.isEmpty(nickName)){
				etNickName.setHint(nickName);
			}
			
		}
		btnAffirm = (Button) findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(this);
	}

	/**
	 * Only btnAffirm is registered with this listener, so any click here returns the result and
	 * closes the screen.
	 */
	public void onClick(View v) {
		Intent it = new Intent();
		it.putExtra("nickName", nickName);
		setResult(MyInfo.RESULT_NICK_NAME, it);
		finish();
	}
	
	protected int layoutResID() {
		return R.layout.activity_edit_nick_name;
	}
	
	protected int activityLabel() {
		return R.string.title_edit_nick_name;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		nickName = etNickName.getText().toString();
		// Needs at least two characters after trimming; for example " a " stays disabled while
		// "ab" enables the button.
		if(nickName.trim().length()>1){
			btnAffirm.setEnabled(true);
			btnAffirm.setBackgroundResource(R.drawable.btn_blue);
		}else{
			btnAffirm.setEnabled(false);
			btnAffirm.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
}
