/*
 * Resets a password using an SMS code. Four watched fields gate the buttons: send-code needs an
 * 11-character mobile, and done also needs a 6-character code and two passwords of at least 6
 * characters each. Clicking done builds a fresh Member from the cached field texts and hands it to
 * FindPwdTask, which calls the service and closes the screen on errCode 1. PostCodeTask requests a
 * code for the cached mobile and only reports the outcome in a toast. With no network connection,
 * onClick returns early with a toast before either task can start.
 */
package com.dalvadex.welife.activity.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.custom.TimeButton;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.Map;

public class FindPwd extends BaseActivity implements TextWatcher {
	
	private TimeButton btnPostCode;
	private Button btnDone;
	private EditText etMobile, etCode, etPwd1, etPwd2;
	/**
	 * Refreshed from the four fields on each edit in onTextChanged; onClick builds its Member from
	 * these values, not from the views.
	 */
	private String mobile, code, pwd1, pwd2;
	private LoadingDialog loading;
	private MemberService memberService;	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		memberService = new MemberService();
		loading = new LoadingDialog(this);
		
		initActivity();
		initPostBtn(savedInstanceState);
	}
	
	private void initActivity(){		
		etMobile = (EditText)findViewById(R.id.etMobile);
		etMobile.addTextChangedListener(this);
		
		etCode = (EditText)findViewById(R.id.etCode);
		etCode.addTextChangedListener(this);
		
		etPwd1 = (EditText)findViewById(R.id.etPwd1);
		etPwd1.addTextChangedListener(this);
		
		etPwd2 = (EditText)findViewById(R.id.etPwd2);
		etPwd2.addTextChangedListener(this);
		
		btnDone = (Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){	
		// This early return covers every button, so the task branches below run only when a
		// connection exists at click time.
		if(!NetUtils.isNetConn(this)) {
			T.showShort(this, "网络未连接，请检查网络设置");
			return;
		}
		
		switch (v.getId()) {
		case R.id.btnPostCode:
			new PostCodeTask().execute();
			break;
		case R.id.btnDone:
			if(NetUtils.isNetConn(context)){
				// A new Member, not the app-wide one, carries the mobile, the code and both
				// passwords, so no shared object is changed by this request.
				Member member = new Member();
				member.setMobile(mobile);
				member.setSms_code(code);
				member.setPassword(pwd1);
				member.setRe_password(pwd2);
				
				loading.show();
				new FindPwdTask().execute(member);
			}else{
				T.showShort(context, "网络未连接，请检查网络设置");
			}
			break;
		default:
			break;
		}
	}
	
	private void initPostBtn(Bundle savedInstanceState) {
		btnPostCode = (TimeButton)findViewById(R.id.btnPostCode);
		btnPostCode.onCreate(savedInstanceState);
		// 60000L is a 60-second countdown in milliseconds.
		btnPostCode.setTextAfter("重新发送").setTextBefore("发送验证码").setLength(60000L);
		btnPostCode.setOnClickListener(this);
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_find_pwd;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_find_pwd;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mobile = etMobile.getText().toString();
		code = etCode.getText().toString();
		pwd1 = etPwd1.getText().toString();
		pwd2 = etPwd2.getText().toString();
		
		int len = mobile.length();
		if(len == 11){
			btnPostCode.setEnabled(true);
			btnPostCode.setBackgroundResource(R.drawable.btn_right);
		}else{
			btnPostCode.setEnabled(false);
			btnPostCode.setBackgroundResource(R.drawable.btn_right_normal);
		}
		
		// length() > 5 means at least 6 characters: "abc123" passes while "abc12" keeps the button
		// disabled. The two passwords are not compared with each other here.
		if(len == 11 && code.length() == 6 && pwd1.length() > 5 && pwd2.length() > 5){
			btnDone.setEnabled(true);
			btnDone.setBackgroundResource(R.drawable.btn_blue);
		}else{
			btnDone.setEnabled(false);
			btnDone.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	class FindPwdTask extends AsyncTask<Member, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Member... params) {
			// The Member built in onClick arrives as the single task argument, params[0].
			return memberService.findPwd(params[0]);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1){
				
				T.showShort(context, "密码修改成功！");
				// finish() runs only on errCode 1; on any other code the form stays open with its
				// entries, so the user can try again.
				finish();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
			
			// Dismissed after either branch, so the dialog never outlives the response.
			loading.dismiss();
		}
	}
	
	class PostCodeTask extends AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return memberService.postCode(mobile);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1){
				T.showShort(context, "验证码已发送，请注意查收");
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
		}
	}
}
