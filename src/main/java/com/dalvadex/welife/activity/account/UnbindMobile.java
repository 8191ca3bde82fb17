/*
 * Drives the first step of moving an account to a new mobile number. When the screen opens, it
 * asks for a verification code for the member's current number. It enables confirmation once six
 * characters are typed, and then asks the server to check the code. onCreate runs initActivity
 * before initPostBtn, yet the automatic code request can still use btnPostCode, because its result
 * is delivered on the main thread only after onCreate returns. When the server accepts the code,
 * the code is passed to BindMobile and this screen closes.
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
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.TimeButton;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.Map;

public class UnbindMobile extends BaseActivity implements TextWatcher {
	private TextView tvTip;
	private EditText etCode;
	private Button btnAffirm;
	private TimeButton btnPostCode;
	private String code;// 验证码
	private String mobile;// 手机号码
	private Member member;
	private MemberService memberService;// 会员服务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		memberService = new MemberService();
		// While member is null nothing is requested, the tip text is not set and mobile stays
		// null.
		member = App.getInstance().getMember();
		initActivity();
		initPostBtn(savedInstanceState);
	}

	private void initActivity() {
		tvTip = (TextView) findViewById(R.id.tvTip);
		if (member != null) {
			mobile = member.getMobile();
			tvTip.setText("当前绑定手机号码：" + UtilString.fmtMobile(mobile)
					+ "，为保障您的账号安全，手机验证码将发送至该手机进行解绑"
					+ "，重新绑定后，原手机号将不能作为登录账号登录，请确保您有新的手机号作为登录账号。");
			// The code is sent straight away, so the user does not have to press the send button
			// first.
			new PostCodeTask().execute(mobile);
		}
		etCode = (EditText) findViewById(R.id.etCode);
		etCode.addTextChangedListener(this);
		btnAffirm = (Button) findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAffirm:
			if (NetUtils.isNetConn(this)) {
				// 服务端核对验证码
				new UnbindTask().execute();
			} else {
				T.showShort(context, "网络未连接，请检查网络设置");
			}
			break;
		case R.id.btnPostCode:
			// A resend click runs the same task as the automatic request made when the screen
			// opened.
			new PostCodeTask().execute(mobile);
			break;
		}
	}

	class PostCodeTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Reads the mobile field rather than params, so the argument passed to execute does
			// not change which number gets the code.
			return memberService.postCode(mobile);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means the code was sent; any other value shows the server's errMsg text
			// instead. autoClick is called only on success, so the resend button reacts only to a
			// real send.
			if ((Integer) result.get("errCode") == 1) {
				// 发送验证码成功
				T.showShort(context, "验证码已发送，请注意查收");
				btnPostCode.autoClick();
			} else {
				// 发送验证码失败
				T.showShort(context, result.get("errMsg").toString());
			}
		}

	}

	class UnbindTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return memberService.unbindMobile(member, code);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// 验证码一致，跳转到绑定手机页面
			if ((Integer) result.get("errCode") == 1) {
				// FLAG_ACTIVITY_FORWARD_RESULT together with finish makes any result BindMobile
				// sets go back to the activity that opened this screen, not to this one.
				Intent intent = new Intent(context, BindMobile.class);
				intent.putExtra("code", code);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			} else {
				// 验证码错误或请求失败
				T.showShort(context, result.get("errMsg").toString());
			}
		}

	}

	// 初始化发送验证码按钮
	private void initPostBtn(Bundle savedInstanceState) {
		btnPostCode = (TimeButton) findViewById(R.id.btnPostCode);
		btnPostCode.onCreate(savedInstanceState);
		btnPostCode.setTextAfter("重新发送").setTextBefore("发送验证码")
				.setLength(60 * 1000);
		btnPostCode.setOnClickListener(this);
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_unbind_mobile;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_unbind_mobile;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// code is refreshed on every edit, so UnbindTask always sends the latest input. Only
		// exactly six characters enable the button: "12345" leaves it disabled with the faded
		// background, "123456" enables it, and a seventh character disables it again.
		code = etCode.getText().toString();
		if (code.length() == 6) {
			btnAffirm.setEnabled(true);
			btnAffirm.setBackgroundResource(R.drawable.btn_blue);
		} else {
			btnAffirm.setEnabled(false);
			btnAffirm.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
