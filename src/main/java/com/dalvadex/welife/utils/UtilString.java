/*
 * Helpers that mask phone numbers and email addresses for display, and that turn any object into
 * an int or String with fallbacks instead of exceptions.
 */
package com.dalvadex.welife.utils;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class UtilString {

	/** 手机号中间四位隐藏：138****5678 */
	public static String fmtMobile(String mobile) {
		if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			return mobile;
		}
		// Any string of 11 or more chars keeps its first 3 and last 4, e.g. 12345678901 gives
		// 123****8901.
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	/** 邮箱用户名部分隐藏：ab****@example.com */
	public static String fmtMail(String mail) {
		if (TextUtils.isEmpty(mail) || mail.indexOf('@') < 1) {
			return mail;
		}
		int at = mail.indexOf('@');
		int keep = at > 2 ? 2 : 1;
		return mail.substring(0, keep) + "****" + mail.substring(at);
	}

	/** 对象转int，空或不是数字为0 */
	public static int obj2Int(Object obj) {
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		try {
			// " 42 " gives 42, while "4.2" or text out of int range gives 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 对象转字符串，空为"" */
	public static String obj2Str(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
