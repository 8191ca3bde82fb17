/*
 * Lets a logged-in member change the password. Three fields (old, new, confirmation) are watched
 * together, and the confirm button is enabled once each holds at least six characters. A tap
 * copies the old and confirmation values onto the member, then a background task sends them
 * together with the new password. A loading dialog covers the request and is dismissed whichever
 * way it ends; success also closes the screen.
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
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.MemberService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;

import java.util.Map;

public class UpdatePwd extends BaseActivity implements TextWatcher {
	private String newPwd;// 新密码
	private String oldPwd;// 旧密码
	private String affPwd;// 确认密码
	private EditText etNewPwd;
	private EditText etAffPwd;
	private EditText etOldPwd;
	private Button btnAffirm;
	private Member member;
	private MemberService memberService;// 会员服务
	private LoadingDialog loading;// 加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		member = App.getInstance().getMember();
		memberService = new MemberService();
		loading = new LoadingDialog(this);
		initActivity();

	}

	private void initActivity() {
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etAffPwd = (EditText) findViewById(R.id.etAffPwd);
		// One watcher serves all three fields, so onTextChanged rereads every field on any edit
		// and the three strings never fall out of step.
		etNewPwd.addTextChangedListener(this);
		etOldPwd.addTextChangedListener(this);
		etAffPwd.addTextChangedListener(this);
		btnAffirm = (Button) findViewById(R.id.btnAffirm);
		btnAffirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (NetUtils.isNetConn(this)) {
			loading.show();
			// These setters must run before the task starts, because updPwd receives the old and
			// confirmation passwords through member while newPwd is passed on its own.
			member.setPassword(oldPwd);
			member.setRe_password(affPwd);
			new UpdPwdTask().execute();
		} else {
			T.showShort(context, "网络未连接，请检查网络设置");
		}
	}

	class UpdPwdTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return memberService.updPwd(member, newPwd);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means the change succeeded; otherwise the server's errMsg is shown and the
			// user stays on the form to try again.
			if ((Integer) result.get("errCode") == 1) {
				T.showShort(context, "密码修改成功！");
				finish();

			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Reached on both branches, so the dialog never stays open after a reply.
			loading.dismiss();
		}

	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_upd_pwd;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_upd_pwd;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		newPwd = etNewPwd.getText().toString();
		oldPwd = etOldPwd.getText().toString();
		affPwd = etAffPwd.getText().toString();
		// Each length must exceed 5: "abc123" (6 characters) passes, while "abc12" (5) keeps the
		// button disabled with the faded background.
		if (newPwd.length() > 5 && oldPwd.length() > 5 && affPwd.length() > 5) {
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
