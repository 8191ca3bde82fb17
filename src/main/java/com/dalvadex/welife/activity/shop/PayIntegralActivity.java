/*
 * Pays part of an order with member points. onCreate reads the order id and amount due from the
 * intent and shows the member's current balance. onClick checks both inputs, then starts
 * PayIntegralTask unless an earlier one is still running. When the task succeeds, it subtracts the
 * paid points from the member's local balance, saves the member, returns RESULT_OK and closes the
 * screen.
 */
package com.dalvadex.welife.activity.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.application.App;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.service.CouponService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.UtilString;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PayIntegralActivity extends BaseActivity {

	@Override
	protected int layoutResID() {
		return R.layout.activity_pay_integral;
	}

	@Override
	protected int activityLabel() {
		return R.string.pay_integral;
	}

	private TextView tvNeedPay;
	private TextView tvIntegral;
	private EditText etIntegral;

	private EditText etPassword;

	private double needpay;
	/**
	 * Order id passed unchanged to the pay call.
	 */
	private String orderId;

	private CouponService couponService;
	private PayIntegralTask payIntegralTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		orderId = getIntent().getStringExtra("order_id");
		// Defaults to 0 if the caller sent no amount.
		needpay = getIntent().getDoubleExtra("needpay", 0);
		tvNeedPay = (TextView) findViewById(R.id.tvNeedPay);
		tvIntegral = (TextView) findViewById(R.id.tvIntegral);
		etIntegral = (EditText) findViewById(R.id.etIntegral);
		etPassword = (EditText) findViewById(R.id.etPassword);
		findViewById(R.id.btnConfirm).setOnClickListener(this);

		tvNeedPay.setText("还需支付：" + needpay);
		tvIntegral.setText("您现有积分："
				+ App.getInstance().getMember().getIntegral_count());

		couponService = new CouponService();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnConfirm:

			// Checks points first, then password, and shows a short message for the first empty
			// field only.
			if (TextUtils.isEmpty(etIntegral.getText().toString())) {
				T.showShort(this, "请输入积分");
				break;
			}
			
			if (TextUtils.isEmpty(etPassword.getText().toString())) {
				T.showShort(this, "请输入密码");
				break;
			}

			// 上一次的支付还没有回应时不再支付
			if (payIntegralTask != null && payIntegralTask.getStatus() != AsyncTask.Status.FINISHED) {
				break;
			}
			payIntegralTask = new PayIntegralTask();
			payIntegralTask.execute();

			hideInput(this, v);
			break;

		default:
			break;
		}
	}

	class PayIntegralTask extends AsyncTask<Void, Void, Map<String, Object>> {

		/**
		 * Holds the points entered, read on the UI thread. After a successful payment it is reused
		 * to hold the formatted new balance.
		 */
		private String integral ; 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			integral = etIntegral.getText().toString() ;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {

			Map<String, Object> result = couponService.payIntegral(
					etPassword.getText().toString(), integral,
					orderId);
			// A null service result becomes an empty map. errCode then converts to a value other
			// than 1 and the failure branch runs.
			if (result == null) {
				result = new HashMap<String, Object>();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			int errCode = UtilString.obj2Int(result.get("errCode"));
			String info = (String) result.get("info");

			if (errCode == 1) {
				T.showShort(PayIntegralActivity.this, info);

				// 本地扣减已支付的积分并保存
				Double now = member
						.getIntegral_count();
				Double paid = Double.valueOf(integral);
				// Keeps at most two decimals. For example, a balance of 100.0 minus 33.333 points
				// gives "66.67", which is parsed back and stored.
				DecimalFormat df = new DecimalFormat("#.##");
				
				integral = df.format((now.doubleValue() - paid.doubleValue()));

				member.setIntegral_count(Double
						.valueOf(integral));
				new Auth(context)
						.modifyMember(member);

				// Tells the calling screen that payment succeeded before this one closes.
				setResult(RESULT_OK);
				
				PayIntegralActivity.this.finish();
			} else {
				// The service's message is shown and the screen stays open so the user can retry.
				T.showShort(PayIntegralActivity.this, info);
			}
		}
	}
}
