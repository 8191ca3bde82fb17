/*
 * Runs the first registration step, where the user enters an invite code and accepts the usage
 * terms. Each edit re-reads the code field, and when it holds exactly 6 characters an InviterTask
 * asks MemberService for the inviter off the UI thread. A successful lookup shows the inviter's
 * name and enables Next; any other length or a failed lookup clears or reports the result and
 * disables Next again. Next checks the agreement box and the network before passing the code to
 * Register2. The static instance lets Register3 close this screen once registration succeeds.
 */
package com.dalvadex.welife.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.Map;

public class Register1 extends BaseActivity implements TextWatcher {
	
	/**
	 * Assigned in onCreate so that Register3 can finish this screen after a successful
	 * registration.
	 */
	public static Register1 instance;
	/**
	 * 提示
	 */
	private TextView tvTip;
	/**
	 * 邀请人
	 */
	private TextView tvInviter;
	/**
	 * 邀请码
	 */
	private EditText etCode;
	/**
	 * 下一步
	 */
	private Button btnNext;
	/**
	 * 协议同意
	 */
	private CheckBox cbProtocal;
	/**
	 * 协议
	 */
	private TextView tvProtocal;
	/**
	 * 邀请码
	 */
	private String inviteCode;
	
	private MemberService memberService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		memberService = new MemberService();
		initActivity();
	}
	
	
	/**
	 * <P>初始化</P>
	 */
	private void initActivity() {
		tvTip = (TextView) findViewById(R.id.tvTip);
		tvTip.setText(Html.fromHtml("特别提示：邀请码不能更改，请向你身边有装本软件的好友索取邀请码。如果无法获取朋友的邀请码，可填写平台邀请码：<font color=\"#ff6633\">181818</font>"+"完成注册。"));
		tvInviter = (TextView) findViewById(R.id.tvInviter);
		tvProtocal = (TextView) findViewById(R.id.tvProtocal);
		tvProtocal.setOnClickListener(this);
		etCode = (EditText) findViewById(R.id.etInviteCode);
		// The activity watches its own field, so onTextChanged drives both the lookup and the Next
		// button's state.
		etCode.addTextChangedListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		cbProtocal = (CheckBox) findViewById(R.id.cbProtocal);
	}
	
	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			// The agreement check comes before the network check, so an unticked box shows the
			// terms message even when offline.
			if (cbProtocal.isChecked()) {
				if (NetUtils.isNetConn(context)) {
					Intent intent = new Intent(context, Register2.class);
					// inviteCode is the field's latest text, and Next is only enabled by a
					// successful lookup for a 6-character code.
					intent.putExtra("inviteCode", inviteCode);
					startActivity(intent);
				}else {
					T.showShort(context, "网络未连接，请检查网络设置");
				}
			}else {
				T.showShort(context, "请阅读并同意《会生活使用条款》");
			}
			break;
		case R.id.tvProtocal:
			T.showShort(context, "？？？");
			break;

		default:
			break;
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_register_1;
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
		inviteCode = etCode.getText().toString();
		// Only a length of exactly 6 starts a lookup: typing "12345" disables Next, the sixth
		// character starts a task, and a seventh disables Next again.
		if(inviteCode.length() == 6){
			new InviterTask().execute();
		}else {
			tvInviter.setText("");
			btnNext.setEnabled(false);
			btnNext.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
	/**
	 * <P>异步任务，查询邀请人</P>
	 */
	class InviterTask extends AsyncTask<Void, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Reads the shared inviteCode field when the task runs on the background thread, not
			// the value from when it was started.
			return memberService.getInviter(inviteCode);
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The service result map carries an Integer "errCode" in which 1 means success;
			// unboxing assumes the key is present.
			int errCode = (Integer) result.get("errCode");
			if(errCode == 1){
				Member inviter = (Member) result.get("inviter");
				tvInviter.setText("邀请人："+inviter.getMember_name());
				btnNext.setEnabled(true);
				btnNext.setBackgroundResource(R.drawable.btn_blue);
			}else {
				// On failure the service's "errMsg" is shown in red and Next stays disabled.
				String errMsg = result.get("errMsg").toString();
				tvInviter.setText(Html.fromHtml("<font color=\"#ff3300\">"+errMsg+"</font>"));
				btnNext.setEnabled(false);
				btnNext.setBackgroundResource(R.drawable.btn_blue_blur);
			}
		}
		
	}
}
