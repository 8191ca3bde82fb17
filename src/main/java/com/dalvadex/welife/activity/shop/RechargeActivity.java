/*
 * Tops up points by paying with Alipay. The entered amount is posted as a recharge order, the
 * order's payment parameters are fetched, and a signed order string is handed to the Alipay SDK.
 * Control runs from onClick to RechargeTask, then AlipayTask, then alipay, and each step starts
 * only when the previous one returned errCode 1. The SDK call runs on a plain thread and reports
 * through mHandler, which shows the outcome and, on success, returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.dalvadex.welife.activity.shop;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.alipay.sdk.pay.PayResult;
import com.dalvadex.welife.alipay.sdk.pay.SignUtils;
import com.dalvadex.welife.custom.LoadingDialog;
import com.dalvadex.welife.model.Pay;
import com.dalvadex.welife.service.CouponService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 积分充值：下充值订单，再像 PaymenConfirmtActivity 一样用支付宝付这一单
 */
public class RechargeActivity extends BaseActivity {

	private EditText etIntegral;
	private LoadingDialog loading;
	private CouponService couponService;

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch the UI; the SDK thread only posts its raw result string as msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resultStatus = new PayResult((String) msg.obj).getResultStatus();
			// “9000”代表支付成功，“8000”代表支付结果还在等待确认，其他值判断为支付失败
			if (TextUtils.equals(resultStatus, "9000")) {
				T.showShort(context, "支付成功");
				setResult(RESULT_OK);
				finish();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				T.showShort(context, "支付结果确认中");
			} else {
				T.showShort(context, "支付失败");
			}
		}
	};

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
				// The trimmed text is parsed with Double.valueOf, so "50" becomes 50.0; the
				// loading dialog stays up until RechargeTask finishes.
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
			// A null service result becomes an empty map so that onPostExecute can call get
			// without a null check.
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			loading.dismiss();
			Object info = result.get("info");
			// Any server message in info is shown, whether or not the recharge succeeded.
			if (info != null) T.showShort(context, info.toString());
			if (UtilString.obj2Int(result.get("errCode")) == 1) {
				// The response's data entry, cast to String, is the only input AlipayTask passes
				// to getAlipayParam.
				new AlipayTask().execute((String) result.get("data"));
			}
		}
	}

	/**
	 * 获取支付宝支付参数任务
	 */
	class AlipayTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = couponService.getAlipayParam(params[0]);
			// The same null-to-empty-map rule as RechargeTask, for the same reason.
			return (map == null) ? new HashMap<String, Object>() : map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (UtilString.obj2Int(result.get("errCode")) == 1) {
				// On success the result must hold a Pay object under the pay key; its fields make
				// up the order string.
				alipay((Pay) result.get("pay"));
			} else {
				T.showShort(context, "" + result.get("info"));
			}
		}
	}

	/**
	 * 调用支付宝SDK支付，订单信息同 PaymenConfirmtActivity.getOrderInfo
	 */
	private void alipay(Pay pay) {
		// Builds a trade number from the 10-character MMddHHmmss time followed by the digits of a
		// random int, keeping the first 15 characters; for example "0315142530" plus "1234567890"
		// gives "031514253012345".
		String outTradeNo = (new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date()) + new Random().nextInt()).substring(0, 15);
		// Every value is wrapped in double quotes and the pairs are joined with &. The signature
		// is computed over exactly this string, so any change to it must be made before signing.
		String orderInfo = "partner=\"" + pay.getPartner() + "\"&seller_id=\"" + pay.getSeller_id() + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + pay.getSubject() + "\"&body=\"" + pay.getBody() + "\"&total_fee=\"" + pay.getTotal_fee()
				+ "\"&notify_url=\"http://notify.msp.hk/notify.htm\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"";
		// Signs with the private key carried in the Pay object that the server returned.
		String sign = SignUtils.sign(orderInfo, pay.getApp_private_key());
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// sign and sign_type are added after signing because they are not part of the signed
		// content.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		// 异步调用
		new Thread(new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, which is why it runs on this
				// worker thread instead of the main thread.
				String result = new PayTask(RechargeActivity.this).pay(payInfo);
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			}
		}).start();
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
