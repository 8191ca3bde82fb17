/*
 * Binds a mobile number to the signed-in member using an SMS code. Typing enables the send-code
 * button once the number has exactly 11 characters, and the confirm button once the code also has
 * exactly 6. PostCodeTask asks the service to send a code and, on success, calls the TimeButton's
 * autoClick. BindMobileTask submits the shared member; on success it stores the member through
 * Auth and returns the number to the caller with MyInfo.RESULT_MOBILE. The loading dialog is shown
 * before BindMobileTask starts and dismissed in its onPostExecute on both outcomes.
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
import com.dalvadex.welife.activity.mine.MyInfo;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.custom.TimeButton;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.Map;

public class BindMobile extends BaseActivity implements TextWatcher {	
	private TimeButton btnPostCode;
	private Button btnAffirm;
	private Button btnBack;	
	private EditText etMobile, etCode;
	/**
	 * Cached texts of the two fields, refreshed on every edit in onTextChanged and read by onClick
	 * and the tasks instead of the views.
	 */
	private String mobile, code;
	private Member member;
	private MemberService memberService;
	private LoadingDialog loading;
	  		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		context = this;
		
		memberService = new MemberService();
		loading = new LoadingDialog(this);
		// The app-wide member instance; the setters in onClick and onPostExecute change this
		// shared object.
		member = App.getInstance().getMember();
		
		initActivity();
		initPostBtn(savedInstanceState);
	}
	
	private void initActivity(){
		btnBack = (Button)findViewById(R.id.topBack);
		// The shared top back button is hidden, so this screen shows no back control in its title
		// bar.
		btnBack.setVisibility(View.INVISIBLE);
		
		etMobile = (EditText)findViewById(R.id.etMobile);
		etCode = (EditText)findViewById(R.id.etCode);
		
		etMobile.addTextChangedListener(this);
		etCode.addTextChangedListener(this);
		
		btnAffirm = (Button)findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAffirm:
			if(NetUtils.isNetConn(this)){
				loading.show();						
				
				// The typed number and code are written into the shared member before the task
				// starts, and the task passes this same object to bindMobile.
				member.setMobile(mobile);
				member.setSms_code(code);
				
				new BindMobileTask().execute();
			}else{
				T.showShort(context, "网络未连接，请检查网络设置");
			}
			break;
		case R.id.btnPostCode:
			new PostCodeTask().execute(mobile);
			break;
		default:
			break;
		}
	}
	
	private void initPostBtn(Bundle savedInstanceState) {
		btnPostCode = (TimeButton)findViewById(R.id.btnPostCode);
		btnPostCode.onCreate(savedInstanceState);
		// 60000L is 60 seconds in milliseconds, the countdown length given to the TimeButton along
		// with its two labels.
		btnPostCode.setTextAfter("重新发送").setTextBefore("发送验证码").setLength(60000L);
		btnPostCode.setOnClickListener(this);
	}	
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_bind_mobile;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.title_bind_mobile;
	}	
		
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mobile = etMobile.getText().toString();
		code = etCode.getText().toString();
		
		int len = mobile.length();
		// Only the length is tested, so any 11 characters enable the send-code button; the content
		// is not checked here.
		if(len == 11){
			btnPostCode.setEnabled(true);
			btnPostCode.setBackgroundResource(R.drawable.btn_right);
		}else{
			btnPostCode.setEnabled(false);
			btnPostCode.setBackgroundResource(R.drawable.btn_right_normal);
		}
		
		// Example: a mobile of 11 characters with a code of "123456" enables confirm, while a
		// 5-character code keeps it disabled.
		if(len == 11 && code.length() == 6){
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
	
	class PostCodeTask extends AsyncTask<String, Void, Map<String, Object>> {		
		
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return memberService.postCode(mobile);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			// A cast to Integer, so the service's map must hold an Integer under "errCode".
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1){
				T.showShort(context, "验证码已发送，请注意查收");
				// autoClick is invoked only after the server reports errCode 1; on failure only
				// the error message is shown.
				btnPostCode.autoClick();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
		}
	}
	
	class BindMobileTask extends AsyncTask<Void, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return memberService.bindMobile(member, getIntent().getStringExtra("code"));
		}				
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
						
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1){
				// The local copy is updated and then saved through Auth.modifyMember only after
				// the server accepts the binding.
				member.setMobile(mobile);
				
				new Auth(context).modifyMember(member);
				
				T.showShort(context, "绑定手机成功！");
				
				Intent data = new Intent();
				data.putExtra("mobile", mobile);				
				setResult(MyInfo.RESULT_MOBILE, data);
				finish();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}						
			
			loading.dismiss();
		}
	}
	
}
