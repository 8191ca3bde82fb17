// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask). No payment service is reached:
// checkAccountIfExist() answers that an Alipay account is there, so the app goes on to pay;
// pay() answers as an unpaid (cancelled) payment ("resultStatus={6001}") unless a test has called
// setNextResultStatus(status) first; the next pay() then answers that status (e.g. "9000", paid)
// with the order info as its result, once. lastOrderInfo() tells a test what the last pay() was handed.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String nextResultStatus;
	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** 只供测试调用：下一次 pay() 返回的 resultStatus */
	public static void setNextResultStatus(String status) {
		nextResultStatus = status;
	}

	/** 只供测试调用：最近一次 pay() 收到的订单信息 */
	public static String lastOrderInfo() {
		return lastOrderInfo;
	}

	/** 支付，返回 resultStatus={..};memo={..};result={..} */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		String status;
		synchronized (PayTask.class) {
			status = nextResultStatus;
			nextResultStatus = null;
		}
		if (status == null) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}

	/** 设备上是否有支付宝认证账户（替身：有） */
	public boolean checkAccountIfExist() {
		return true;
	}

	public String getVersion() {
		return "15.0.0";
	}
}
