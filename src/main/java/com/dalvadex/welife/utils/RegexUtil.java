/*
 * Validates and normalises user-entered text with regular expressions and fixed character lists;
 * all methods are static, and checkIsPersonName reuses checkHasIllegalChar.
 */
package com.dalvadex.welife.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

	public static boolean checkMobile(String phone) {
		Pattern p = Pattern
				.compile("^1(3[0-9]|5[0-35-9]|7[0]|8[0-35-9])\\d{8}$");
		Matcher m = p.matcher(phone);
		if (m.matches()) {
			return true;
		} else {
			// A value of "86" or "+86" followed by 11 characters is retried on its last 11
			// characters, and that shorter string cannot recurse again.
			if (phone.startsWith("86") && phone.length() == 13) {
				return checkMobile(phone.substring(phone.length() - 11,
						phone.length()));
			}
			if (phone.startsWith("+86") && phone.length() == 14) {
				return checkMobile(phone.substring(phone.length() - 11,
						phone.length()));
			}
		}
		return false;
	}

	public static boolean checkEmail(String email) {

		String regex = "(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})";

		return email.matches(regex);
	}

	public static String getRealNum(String num) {
		String realNum = "";
		try {
			// Example: "400-123-4567-89" yields "4001234" from its first nine characters plus
			// "567,,,89"; a null input reaches the catch and returns "".
			if (num.startsWith("400") && num.length() >= 9) {
				realNum += num.substring(0, 9).replace("-", "").replace(" ", "");
				realNum += num.substring(9);
				realNum = realNum.replace("-", ",,,").replace(" ", ",,,");
			} else {
				realNum = num;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realNum;
	}

	public static boolean checkIsGoodChar(String str) {
		String regex = "[a-zA-Z0-9]*";
		// The * quantifier also accepts an empty string.
		return str.matches(regex);
	}

	public static boolean checkIsPassword(String str) {
		String regex = "[a-zA-Z0-9_]*";
		return str.matches(regex);
	}

	public static boolean checkHasIllegalChar(String str) {
		String punctRegex = ".*\\p{Punct}.*";// 标准标点
		if (str.matches(punctRegex)) {
			return true;
		} else {// 非标准标点
			String[] otherBadChars = { "！", "……", "（", "）", "？", "。", "，",
					"“", "”", "·", "-", "=", "《", "》", "：", "；" };
			for (int i = 0; i < otherBadChars.length; ++i) {
				if (str.contains(otherBadChars[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean checkIsPersonName(String str) {
		String regex = ".*[0-9].*";// 含数字
		if (str.matches(regex)) {
			return false;
		}
		// Any ASCII digit or punctuation mark, or any of the listed marks, rejects the name.
		if (checkHasIllegalChar(str)) {
			return false;
		}
		return true;
	}
}
