/*
 * Lets the signed-in member bind an email address. Both text fields are watched, and the confirm
 * button is enabled only while both hold text. A click validates the first address and checks
 * connectivity, then a background task sends the shared member to the service. On errCode 1 the
 * new email is returned to the caller with the MyInfo.RESULT_EMAIL code and the screen closes; on
 * any other code the server's error message is shown. The email and email2 fields are refreshed on
 * each keystroke, so the click and the task read whatever was last typed.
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
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.RegexUtil;

import java.util.Map;

public class BindMail extends BaseActivity implements TextWatcher {	
	private EditText etEmail, etEmail2;	
	private Button btnAffirm;	
	/**
	 * Cached copies of the two fields, rewritten in onTextChanged; they stay null until the first
	 * edit.
	 */
	private String email, email2;	
	private LoadingDialog loading;	
	private Member member;
	private MemberService memberService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context = this;
		
		// This is the app-wide member held by App, so setEmail in onClick changes that shared
		// object before the server has answered.
		member = App.getInstance().getMember();
		memberService = new MemberService();
		loading = new LoadingDialog(this);	
		
		initActivity();
	}
	
	private void initActivity(){
		etEmail = (EditText)findViewById(R.id.etEmail);
		etEmail2 = (EditText)findViewById(R.id.etEmail2);
		
		etEmail.addTextChangedListener(this);
		etEmail2.addTextChangedListener(this);
		
		btnAffirm = (Button)findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Only the first address is checked against the email pattern. The enabled state of the
		// button ensures both fields are non-empty before a click can arrive here.
		if(RegexUtil.checkEmail(email)){
			if(NetUtils.isNetConn(this)){			
				loading.show();		
							
				member.setEmail(email);				
				new BindMailTask().execute();
			}else{
				T.showShort(context, "网络未连接，请检查网络设置");
			}
		}else{
			T.showShort(context, "邮箱格式错误");
		}		
	}
	
	class BindMailTask extends AsyncTask<Void, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return memberService.bindMail(member, email2);
		}				
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
						
			// errCode 1 means success; any other value leads to the errMsg text being shown in a
			// toast.
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1){
				T.showShort(context, "绑定邮箱成功！");
				
				Intent data = new Intent();
				data.putExtra("email", email);				
				setResult(MyInfo.RESULT_EMAIL, data);
				finish();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}						
			
			// Runs after either branch, so the dialog shown in onClick is always closed once a
			// response has been handled.
			loading.dismiss();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_bind_mail;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.title_bind_mail;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		email = etEmail.getText().toString();
		email2 = etEmail2.getText().toString();
		
		// Only non-emptiness is checked while typing; the email format is checked on click.
		if(email.length() > 0 && email2.length() > 0){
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
