/*
 * Runs the second registration step, which collects a mobile number and an SMS verification code.
 * One text watcher re-reads both fields on every edit. The send-code TimeButton is enabled only
 * for an 11-character number, and Next only when the number has 11 characters and the code has 6.
 * Both buttons first require a network connection. Sending runs PostCodeTask through
 * MemberService, and Next forwards the invite code received from Register1, together with the
 * mobile number and the code, to Register3.
 */
package com.dalvadex.welife.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.custom.TimeButton;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.Map;

public class Register2 extends BaseActivity implements TextWatcher{

	/**
	 * Set in onCreate so Register3 can finish this screen after registration succeeds.
	 */
	public static Register2 instance;
	/**
	 * 移动电话
	 */
	private EditText etMobile;
	/**
	 * 验证码
	 */
	private EditText etCode;
	/**
	 * 获取验证码
	 */
	private TimeButton btnPostCode;
	/**
	 * 下一步
	 */
	private Button btnNext;
	
	private String mobile;
	private String code;
	
	private MemberService memberService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		memberService = new MemberService();
		initActivity();
		// btnPostCode is assigned only here, after initActivity has registered the text watchers
		// that also use it.
		initPostBtn(savedInstanceState);
	}

	/**
	 * <P>初始化</P>
	 */
	private void initActivity() {
		etMobile = (EditText) findViewById(R.id.etMobile);
		etMobile.addTextChangedListener(this);
		etCode = (EditText) findViewById(R.id.etCode);
		etCode.addTextChangedListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
	}
	
	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// This network check guards both buttons, so offline clicks never start a task or open
		// Register3.
		if(!NetUtils.isNetConn(this)){
			T.showShort(this, "网络未连接，请检查网络设置");
			return;
		}
		switch (v.getId()) {
		case R.id.btnPostCode:
			// PostCodeTask sends the mobile value last stored by onTextChanged.
			new PostCodeTask().execute();
			break;
		case R.id.btnNext:
			// 验证码由服务端在注册时核对
			Intent intent = new Intent(context, Register3.class);
			// Passes on the invite code that Register1 put in this activity's intent.
			intent.putExtra("inviteCode", this.getIntent().getStringExtra("inviteCode"));
			intent.putExtra("mobile", mobile);
			intent.putExtra("code", code);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * <P>发送验证码</P>
	 * @param savedInstanceState
	 */
	private void initPostBtn(Bundle savedInstanceState) {
		btnPostCode = (TimeButton)findViewById(R.id.btnPostCode);
		// Hands the saved instance state to the TimeButton's own onCreate.
		btnPostCode.onCreate(savedInstanceState);
		//设置按钮显示内容
		btnPostCode.setTextAfter("重新发送").setTextBefore("发送验证码").setLength(60*1000);
		//设置点击事件
		btnPostCode.setOnClickListener(this);
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_register_2;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_register;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields share this watcher, so an edit to either one refreshes both stored values.
		mobile = etMobile.getText().toString();
		code = etCode.getText().toString();
		int len = mobile.length();
		// Only length is checked: a 10-character entry keeps the send button disabled, and an
		// 11-character entry enables it.
		if(len == 11){
			btnPostCode.setEnabled(true);
			btnPostCode.setBackgroundResource(R.drawable.btn_right);
		}else {
			btnPostCode.setEnabled(false);
			btnPostCode.setBackgroundResource(R.drawable.btn_right_normal);
		}
		// For example, an 11-character number with a 5-character code still disables Next; the
		// sixth code character enables it.
		if(len == 11&&code.length() == 6){
			btnNext.setEnabled(true);
			btnNext.setBackgroundResource(R.drawable.btn_blue);
		}else {
			btnNext.setEnabled(false);
			btnNext.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
	/**
	 * <P>异步任务，获取验证码</P>
	 */
	class PostCodeTask extends AsyncTask<String, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// The varargs are unused; the mobile number comes from the activity field.
			return memberService.postCode(mobile);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means the code was sent; otherwise the service's errMsg is shown.
			int errCode = (Integer) result.get("errCode");
			if(errCode == 1){
				T.showShort(context, "验证码已发送，请注意查收");
			}else {
				T.showShort(context, result.get("errMsg").toString());
			}
		}
		
	}
}
