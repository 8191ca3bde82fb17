/*
 * Confirms payment for an order. It loads the order's usable coupons page by page into a
 * pull-to-refresh list and sums the checked ones. On confirm it submits the coupon ids, amount,
 * password and order id through CouponService. When the server reports money still due, a dialog
 * offers two routes: an integral-payment screen, whose RESULT_OK is passed back by
 * onActivityResult, or cash. Cash checks for an Alipay account, fetches payment parameters, then
 * builds, signs and pays an order string on a worker thread. Worker threads report back through
 * mHandler messages, so toasts and finish() run on the UI thread.
 */
package com.dalvadex.welife.activity.shop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvadex.welife.R;
import com.dalvadex.welife.activity.BaseActivity;
import com.dalvadex.welife.adapter.CouponsAdapter;
import com.dalvadex.welife.alipay.sdk.pay.PayResult;
import com.dalvadex.welife.alipay.sdk.pay.SignUtils;
import com.dalvadex.welife.common.Auth;
import com.dalvadex.welife.model.Coupons;
import com.dalvadex.welife.model.Member;
import com.dalvadex.welife.model.Pay;
import com.dalvadex.welife.service.CouponService;
import com.dalvadex.welife.tools.T;
import com.dalvadex.welife.utils.DateUtil;
import com.dalvadex.welife.utils.NetUtils;
import com.dalvadex.welife.utils.UtilString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PaymenConfirmtActivity extends BaseActivity{
	// 商户PID
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥
	public static String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the PayTask result string, SDK_CHECK_FLAG
	 * carries a Boolean from the account check.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private Dialog dialog;
	private CouponService couponService;
	
	/**
	 * Order id from the launching intent, 0 when the extra is absent; used both to query coupons
	 * and to submit the order.
	 */
	private long id; 
	/**
	 * Amount due as a string from the intent; onClick parses it with Double.valueOf, so it must
	 * hold a number by the time the confirm button is pressed.
	 */
	private String amount;
	private List<Coupons> coupons = new ArrayList<Coupons>();
	/**
	 * Next coupon page to request; initLoad resets it to 1, and it advances only when a page
	 * returns at least one coupon.
	 */
	private int page=1;
	private CouponsAdapter couponsAdapter;
	
	/**
	 * Comma-separated ids of the checked coupons and their summed value, both written by
	 * totalMoney and read on submit.
	 */
	private String coupon_ids;
	private double payTotal;
	
	/**
	 * 订单信息
	 */
	private String consume_id;
	/**
	 * Amount still due and coupon value, copied from the server reply in AddOrderTask and read
	 * later by the payment dialog's listeners.
	 */
	private Double needpay;
	private Double coupon_money;
	
	/**
	 * Request code for PayIntegralActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE = 0X01;
	
	private TextView tvCouponsDesc;
	private TextView tvCouponsTotal;
	private EditText etPassword;
	private PullToRefreshBase<ScrollView> svCoupons;
	private ListView lvCoupons;
	
	
	/**
	 * Created as a field while the activity is built on the UI thread, so it handles messages
	 * there; it receives results posted by the threads started in alipay and checkAlipay.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Only the status decides the outcome. Success returns RESULT_OK and closes the
				// screen; pending and failed results only show a toast and leave the screen open.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				//判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PaymenConfirmtActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PaymenConfirmtActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(PaymenConfirmtActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// The Boolean from checkAccountIfExist decides whether to fetch server-side
				// payment parameters through AlipayTask.
				if((Boolean) msg.obj){
					new AlipayTask().execute();
				} else {
					Toast.makeText(PaymenConfirmtActivity.this, "无法找到支付宝支付，请安装支付宝", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = PaymenConfirmtActivity.this;
		
		// Missing extras leave id at 0 and amount null.
		id = getIntent().getLongExtra("id", 0);
		amount = getIntent().getStringExtra("amount");
		
		tvCouponsDesc = (TextView) this.findViewById(R.id.tvCouponsDesc);
		tvCouponsTotal = (TextView) this.findViewById(R.id.tvCouponsTotal);
		
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		
		svCoupons = (PullToRefreshScrollView) this.findViewById(R.id.svCoupons);
		// PULL_FROM_END enables only the pull-up gesture, which pages forward; the pull-down
		// handler would restart from page 1 through initLoad.
		svCoupons.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		svCoupons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (NetUtils.isNetConn(context)) {
					PaymenConfirmtActivity.this.svCoupons.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									"最后更新:"
											+ DateUtil.formatDateTime(new Date(),
													"yyyy-MM-dd HH:mm"));
					
					// 初始化数据
					initLoad();
				} else {
					Toast.makeText(PaymenConfirmtActivity.this, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
					PaymenConfirmtActivity.this.svCoupons.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The page argument is not read by CouponsTask, which uses the page field
				// directly.
				if (NetUtils.isNetConn(context)) {
					// 上拉翻页
					new CouponsTask().execute(page);
				} else {
					Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				// Ends the refresh animation right away; CouponsTask also calls onRefreshComplete
				// when it finishes.
				PaymenConfirmtActivity.this.svCoupons.onRefreshComplete();
			}
		});
		
		lvCoupons = (ListView) this.findViewById(R.id.lvCoupons);
		
		couponsAdapter = new CouponsAdapter(PaymenConfirmtActivity.this, coupons);
		lvCoupons.setAdapter(couponsAdapter);
		
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				couponsAdapter.selectArea(position);
			}
		});

		this.findViewById(R.id.btnConfirm).setOnClickListener(this);
		
		couponService = new CouponService();

		initLoad();
	}

	/**
	 * Restarts paging: resets page and clears the list the adapter shares, so CouponsTask's first
	 * page replaces the old items rather than adding to them.
	 */
	private void initLoad(){
		page = 1;
		coupons.clear();
		showLoading();
		new CouponsTask().execute();
	}
	
	/**
	 * Sums getMoney over coupons whose isCheck is 1 and lists their ids. For example, checked
	 * coupons 3 (5.0) and 7 (10.0) give coupon_ids "3,7" and payTotal 15.0. With none checked,
	 * coupon_ids is empty and payTotal is 0.
	 */
	public void totalMoney(List<Coupons> coupons){
		double amount = 0;
		StringBuffer sb = new StringBuffer(); 
		for (Coupons couponsModel : coupons) {
			if(couponsModel.getIsCheck() == 1){
				amount += couponsModel.getMoney();
				sb.append(couponsModel.getId()).append(",");
			}
		}
		// Drops the trailing comma; skipped when nothing was checked.
		if(sb.length() > 0){
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		coupon_ids = sb.toString();
		tvCouponsTotal.setText("已勾选金额："+amount);
		payTotal = amount;
	}
	
	@Override
	protected int layoutResID() {
		return R.layout.activity_paymen_confirm;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_payment;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnConfirm:
			// A password is required before any submission.
			if(TextUtils.isEmpty(etPassword.getText().toString())){
				 T.showShort(PaymenConfirmtActivity.this, "请输入密码");
				return;
			}
			// When the checked coupons cover or exceed the amount, the user first confirms in a
			// dialog showing both figures. For example, amount "20" with payTotal 25.0 asks first,
			// while payTotal 15.0 submits directly.
			if (payTotal >= Double.valueOf(amount)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setMessage(getString(R.string.coupons_string,amount,payTotal+""));
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								new AddOrderTask().execute();
							}
						});
				builder.create().show();
			}else{
				new AddOrderTask().execute();
			}
			// Runs as soon as the dialog is shown or the task is started, without waiting for
			// either.
			hideInput(this, view);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success from PayIntegralActivity also ends this screen with RESULT_OK.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 */
	private void alipay(Pay pay) {
		// Copies the server-supplied credentials into the static fields read by getOrderInfo and
		// sign, so this must come before the order string is built and signed.
		PARTNER = pay.getPartner();
		SELLER = pay.getSeller_id();
		RSA_PRIVATE = pay.getApp_private_key();
		
		
		// 订单
		String orderInfo = getOrderInfo(pay.getSubject(), pay.getBody(), pay.getTotal_fee());

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// Only the signature is URL-encoded; if encoding fails, the raw signature is used.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// Runs the SDK pay call off the UI thread and posts its result string to mHandler as
		// SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PaymenConfirmtActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void checkAlipay() {
		// Runs the account check off the UI thread and posts its Boolean as SDK_CHECK_FLAG; a true
		// result starts AlipayTask.
		Runnable checkRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PaymenConfirmtActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}
	
	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Shows the SDK's version string in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject="+  "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each value is wrapped in double quotes and joined with &, for example
		// partner="P"&seller_id="S"&out_trade_no="…". This exact string is signed by sign() and
		// then extended by alipay() with the sign and sign_type.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// MMddHHmmss gives 10 digits, then the random int's leading characters fill out 15. For
		// example, a random value 1827364512 contributes "18273"; a negative int contributes its
		// minus sign first.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with the RSA_PRIVATE key that alipay() set; getSignType labels the result as RSA.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * 提交订单任务
	 */
	class AddOrderTask extends AsyncTask<Integer, Void, Map<String,Object>>{

		/**
		 * Set when the payment dialog is first built.
		 */
		private TextView tvDesc;
		
		@Override
		protected Map<String,Object> doInBackground(Integer... params) {
			// Submits the checked coupon ids, the amount, the typed password and the order id.
			Map<String, Object> map = couponService.queryAdd(coupon_ids, amount, etPassword.getText().toString(),id);
			 
			// A null service result is replaced by an empty map, so onPostExecute never receives
			// null.
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			if (errCode == 1) {
				consume_id = (String) result.get("consume_id");
				// Both values are cast to Double, so the service must store Double objects under
				// these keys.
				needpay = (Double) result.get("needpay");
				coupon_money = (Double) result.get("coupon_money");
				
				// Deducts the coupon value from the member's stored integral count and saves it
				// back. For example, 100 minus coupon_money 15.0 leaves 85.0.
				Auth auth = new Auth(PaymenConfirmtActivity.this.context);
				Member authMember = auth.readAuth();
				double integral_count = authMember.getIntegral_count();
				integral_count = integral_count - coupon_money; 
				authMember.setIntegral_count(integral_count);
				auth.saveOAuth(authMember);
				
				// Money still due opens the payment-choice dialog. Otherwise the coupons covered
				// everything, and the screen closes with RESULT_OK.
				if(needpay > 0){
					// Built once and reused across submissions; its listeners read the consume_id
					// and needpay fields at click time.
					if(dialog == null){
						View view = LayoutInflater.from(PaymenConfirmtActivity.this).inflate(R.layout.dialog_payment, null);
						tvDesc = (TextView) view.findViewById(R.id.tvDesc);
						
						dialog = new Dialog(PaymenConfirmtActivity.this, R.style.cust_dialog);
						dialog.setContentView(view);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(true);
						view.findViewById(R.id.tvIntegral).setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(PaymenConfirmtActivity.this, PayIntegralActivity.class);
								intent.putExtra("order_id", consume_id);
								intent.putExtra("needpay", needpay);
								// The result comes back through onActivityResult under
								// REQUEST_CODE.
								startActivityForResult(intent, REQUEST_CODE);
								dialog.dismiss();
							}
						});
						view.findViewById(R.id.tvCash).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Cash route: account check first, then AlipayTask, then alipay().
								checkAlipay();
								dialog.dismiss();
							}
						});
						
						tvDesc.setText(PaymenConfirmtActivity.this.getString(R.string.pay_money, ""+String.valueOf(needpay)));
					}
					dialog.show();
				}else{
					T.showShort(PaymenConfirmtActivity.this, ""+result.get("info"));
					setResult(RESULT_OK);
					finish();
				}
			}else{
				T.showShort(PaymenConfirmtActivity.this, ""+result.get("info"));
			}
		}
	}
	
	/**
	 * 获取支付宝支付参数任务
	 */
	class AlipayTask extends AsyncTask<Integer, Void, Map<String,Object>>{

		@Override
		protected Map<String,Object> doInBackground(Integer... params) {
			// Fetches Pay parameters for the consume_id saved by AddOrderTask, so a successful
			// order submission must come first.
			Map<String, Object> map = couponService.getAlipayParam(consume_id);
			 
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = UtilString.obj2Int(result.get("errCode"));
			if (errCode == 1) {
				// The Pay object supplies the partner, seller, private key, subject, body and
				// total fee used by alipay().
				Pay pay = (Pay) result.get("pay");
				alipay(pay);
			}else{
				T.showShort(PaymenConfirmtActivity.this, ""+result.get("info"));
			}
			// The dialog is dismissed whether or not the parameters arrived.
			if(dialog != null)
				dialog.dismiss();
		}
	}

	/**
	 * 优惠卷信息任务
	 */
	class CouponsTask extends AsyncTask<Integer, Void, Map<String,Object>>{

		@Override
		protected Map<String,Object> doInBackground(Integer... params) { 
			
			// Reads the page field rather than params, so the value passed to execute has no
			// effect.
			Map<String, Object> map = couponService.queryOrderCoupon(id, page);
			 
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			return map;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			int errCode = UtilString.obj2Int(result.get("errCode"));
			if (errCode == 1) {
				// This local list shadows the field; its items are appended to the field's list,
				// which backs the adapter.
				ArrayList<Coupons> coupons = (ArrayList<Coupons>)result.get("coupons");
				// Only a non-empty page advances page. An empty result shows the no-coupons text,
				// and the next pull asks for the same page again.
				if (coupons.size() > 0) {
					page++;
				} else {
					tvCouponsDesc.setText("暂无抵用券");
					T.showShort(PaymenConfirmtActivity.this, "没有符合条件的数据");
				}
				PaymenConfirmtActivity.this.coupons.addAll(coupons);
				couponsAdapter.notifyDataSetChanged();
				
			}
			
			// Runs whether or not the query succeeded.
			cancelErrTip();
			svCoupons.onRefreshComplete();
		}
	}
}
