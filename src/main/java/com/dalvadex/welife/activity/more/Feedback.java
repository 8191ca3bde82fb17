/*
 * Collects a free-text feedback message and sends it for the current member. onTextChanged keeps
 * the content field in step with the text box and enables the submit button only while there is
 * text. A click checks the App member first. Without one it opens Login and resubmits once the
 * result comes back; with one it starts AddTask straight away. AddTask calls
 * SettingService.addFeedback off the main thread, then either closes the screen on success or
 * shows the returned error message.
 */
package com.dalvadex.welife.activity.more;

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
import com.dalvadex.welife.activity.account.Login;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.service.SettingService;
import com.dalvadex.welife.tools.T;

import java.util.Map;

public class Feedback extends BaseActivity implements TextWatcher {

	private EditText etContent;
	private Button btnSubmit;
	private SettingService settingService;
	private LoadingDialog loading;
	/**
	 * Written by onTextChanged and read by AddTask on its background thread, so it holds the text
	 * as it was at the last edit; it is null until the first edit.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		settingService = new SettingService();
		loading = new LoadingDialog(this);
		member = App.getInstance().getMember();
		initActivity();
	}

	private void initActivity() {
		etContent = (EditText) findViewById(R.id.etContent);
		etContent.addTextChangedListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Read again on each click, because a login may have happened since onCreate. Null
				// sends the user to Login with extra result 8 and request code 200, which
				// onActivityResult matches.
				member = App.getInstance().getMember();
				if (member == null) {
					Intent intent = new Intent(context, Login.class);
					intent.putExtra("result", 8);
					startActivityForResult(intent, 200);
				} else {
					// This path does not call loading.show(); only the post-login path shows the
					// dialog before submitting.
					new AddTask().execute();
				}
			}
		});
	}

	class AddTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			return settingService.addFeedback(
					member, content);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The cast unboxes directly, so addFeedback must return a map with an Integer under
			// errCode; 1 is success and any other value shows errMsg.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				T.showShort(context, "提交成功");
				etContent.setText("");
				// Returns the button to the same disabled look that onTextChanged gives an empty
				// box, before finish closes the screen.
				btnSubmit.setEnabled(false);
				btnSubmit.setBackgroundResource(R.drawable.btn_blue_blur);
				Feedback.this.finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			// Runs on both branches, so the dialog shown on the login path is closed whatever the
			// outcome.
			loading.dismiss();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_feedback;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_feedback;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole box rather than s. For example, deleting the last character gives length
		// 0, which disables the button and sets the blurred background.
		content = etContent.getText().toString();
		if (content.length() > 0) {
			btnSubmit.setEnabled(true);
			btnSubmit.setBackgroundResource(R.drawable.btn_blue);
		} else {
			btnSubmit.setEnabled(false);
			btnSubmit.setBackgroundResource(R.drawable.btn_blue_blur);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check uses resultCode 200 and ignores requestCode. The result extra 8 matches the
		// value put on the Login intent by the click handler and selects the resubmit path.
		if (resultCode == 200) {
			int result = data.getIntExtra("result", 0);
			switch (result) {
			case 8:
				member = App.getInstance().getMember();
				loading.show();
				new AddTask().execute();
				break;
			default:
				break;
			}
			// Shown whenever resultCode is 200, for any result value, after any resubmit has
			// started.
			T.showShort(context, "登录成功");
		}
	}

}
