/*
 * Parses a raw payment result string of the form key={value};key={value} into its resultStatus and
 * result values, ignoring other keys. Empty or null input leaves both fields null.
 */
package com.dalvadex.welife.alipay.sdk.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		// Each ;-separated segment is checked against both keys.
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			// The "=" keeps the resultStatus segment from matching this test.
			if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between the first "key={" and the segment's last "}", e.g.
		// "resultStatus={9000}" gives "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/** 结果码，9000为成功 */
	public String getResultStatus() {
		return resultStatus;
	}

	/** 结果（订单信息及签名） */
	public String getResult() {
		return result;
	}
}
