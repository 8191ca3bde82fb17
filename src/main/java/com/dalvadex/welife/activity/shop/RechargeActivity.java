package com.dalvadex.welife.activity.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.service.CouponService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分充值
 */
public class RechargeActivity extends BaseActivity {

	private EditText etIntegral;
	private LoadingDialog loading;
	private CouponService couponService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		couponService = new CouponService();
		loading = new LoadingDialog(this);
		etIntegral = (EditText) findViewById(R.id.etIntegral);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnConfirm) {
			String integral = etIntegral.getText().toString().trim();
			if (TextUtils.isEmpty(integral)) {
				T.showShort(context, "请输入充值金额");
			} else if (NetUtils.isNetConn(context)) {
				loading.show();
				new RechargeTask().execute(Double.valueOf(integral));
			} else {
				T.showShort(context, "网络未连接，请检查网络设置");
			}
		}
	}

	class RechargeTask extends AsyncTask<Double, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Double... params) {
			Map<String, Object> map = couponService.doRecharge(params[0]);
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			loading.dismiss();
			Object info = result.get("info");
			if (info != null) T.showShort(context, info.toString());
			if (UtilString.obj2Int(result.get("errCode")) == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_recharge;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_recharge;
	}

}
