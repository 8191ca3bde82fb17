/*
 * Signs a member in with an account and password, and also opens the registration and
 * password-recovery screens. The login button is enabled only while both fields hold more than
 * five characters. Clicking it with a network connection runs LoginTask, which calls the service
 * off the main thread. On errCode 1 the returned member is saved through Auth, the "result" extra
 * from the caller is sent back with result code 200, and the screen finishes; any other code shows
 * the server's message.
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
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.Map;

public class Login extends BaseActivity implements TextWatcher {
	private Button btnLogin, btnToRegister, btnToFindPwd;	
	private EditText etAccount, etPassword;
	/**
	 * Cached texts of the two fields, refreshed on every edit; LoginTask sends these values rather
	 * than reading the views.
	 */
	private String account, password;
	private LoadingDialog loading;	
	private MemberService memberService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		memberService = new MemberService();
		// A dialog with its own sign-in text, shown on click and dismissed when LoginTask
		// finishes.
		loading = new LoadingDialog(this,"登录中...");
		
		initActivity();
	}
	
	private void initActivity(){
		etAccount = (EditText) findViewById(R.id.etAccount);
		etAccount.addTextChangedListener(this);
		
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(this);
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		btnToRegister = (Button) findViewById(R.id.btnToRegister);
		btnToRegister.setOnClickListener(this);
		
		btnToFindPwd = (Button) findViewById(R.id.btnToFindPwd);
		btnToFindPwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		// Stays null for the login button and for unknown views, so only the two navigation cases
		// start a new activity below.
		Intent intent = null;
		
		switch (v.getId()) {
			case R.id.btnLogin:
				if(NetUtils.isNetConn(this)){
					loading.show();
					new LoginTask().execute();
				}else{
					T.showShort(context, "网络未连接，请检查网络设置");
				}
				break;
			case R.id.btnToRegister:
				intent = new Intent(context,Register1.class);
				break;
			case R.id.btnToFindPwd:
				intent = new Intent(context,FindPwd.class);
				break;
			default:
					break;
		}	
		
		if(intent != null){
			startActivity(intent);
		}
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_login;
	}
	
	@Override
	protected int activityLabel() {
		return R.string.title_login;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		account = etAccount.getText().toString();
		password = etPassword.getText().toString();
		
		// More than five means at least six characters: "user01" with "secret" enables login,
		// while a 5-character password keeps the button disabled.
		if(account.length() > 5 && password.length() > 5){
			btnLogin.setEnabled(true);
			btnLogin.setBackgroundResource(R.drawable.btn_blue);
		}else{
			btnLogin.setEnabled(false);
			btnLogin.setBackgroundResource(R.drawable.btn_blue_blur);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
				
	}
	
	class LoginTask extends AsyncTask<Void, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return memberService.login(account, password);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1){
				// The member is taken from the service's result map under "member" and passed to
				// Auth.saveOAuth.
				Member member = (Member) result.get("member");
				Auth auth = new Auth(context);
				auth.saveOAuth(member);
				
				Intent intent = new Intent();
				// The caller's "result" extra is passed back unchanged, or 0 when the caller sent
				// none.
				intent.putExtra("result", getIntent().getIntExtra("result", 0));
				setResult(200, intent);
				finish();
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
			
			// Runs on both branches, including after finish() has been called on success.
			loading.dismiss();
		}
	}
}
