/*
 * Lets the member enter or edit an account string, prefilled from the stored member's bank code,
 * and submits it through CouponService. On success the stored member record is read back through
 * Auth, updated with the new code and saved, and the screen closes.
 */
package com.dalvadex.welife.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.service.CouponService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.UtilString;

import java.util.HashMap;
import java.util.Map;

public class MyPay extends BaseActivity {
	private EditText etCount;
	private CouponService couponService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		etCount = (EditText) findViewById(R.id.etCount);
		if (!TextUtils.isEmpty(App.getInstance().getMember().getBank_code())) {
			etCount.setText(App.getInstance().getMember().getBank_code());
		}
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; any other text is sent as is, and a submitted
				// toast is shown before the request runs.
				if ( TextUtils.isEmpty(etCount.getText().toString()) ) {
					T.showShort(MyPay.this, "请输入您的支付宝账号");
				} else {
					T.showShort(MyPay.this, "提交成功");
					new AddBankTask().execute();
				}
			}
		});
		couponService = new CouponService();
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_pay;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_my_pay;
	}
	
	class AddBankTask extends AsyncTask<Integer, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(Integer... params) {
			Map<String, Object> result = couponService.addBank(etCount.getText().toString());
			// A null service result becomes an empty map so onPostExecute always has a map to
			// read.
			result = null!=result  ? result : new HashMap<String, Object>();
			return result;
		}
		
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			String info = UtilString.obj2Str(result.get("info"));
			T.showShort(MyPay.this, info);
			// The server info is toasted whatever the code; only errCode 1 writes the new bank
			// code into the saved member and closes the screen.
			if (errCode==1) {
				Auth auth =new Auth(MyPay.this);
				Member member = auth.readAuth();
				member.setBank_code(etCount.getText().toString());
				auth.saveOAuth(member);
				finish();
			}
		}
		
	}
}
