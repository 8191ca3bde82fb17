/*
 * Formats dates with SimpleDateFormat in the China locale, converts server seconds to text, and
 * splits or builds yyyy-MM-dd strings using the zero-based month that DatePicker uses.
 */
package com.dalvadex.welife.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/** 默认时间格式 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** 日期格式 */
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	/** 按格式输出日期 */
	public static String formatDateTime(Date date, String pattern) {
		// A new formatter per call means no formatter instance is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 当前时间 */
	public static String getCurrentTime() {
		return formatDateTime(new Date(), DEFAULT_PATTERN);
	}

	/** 按格式输出某个时间 */
	public static String getCurrentTime(String pattern, Date date) {
		return formatDateTime(date, pattern);
	}

	/** 时间戳（秒）转为日期文字，不是数字的原样返回 */
	public static String timestamp2Str(String timestamp, String pattern) {
		if (timestamp == null) {
			return null;
		}
		long seconds;
		try {
			// Whitespace is trimmed first; text that is not a whole number, such as "soon", is
			// returned unchanged.
			seconds = Long.parseLong(timestamp.trim());
		} catch (NumberFormatException e) {
			return timestamp;
		}
		// Seconds are multiplied by 1000 to give the milliseconds Date expects.
		return formatDateTime(new Date(seconds * 1000), pattern);
	}

	/** 组装日期，month从0开始（DatePicker） */
	public static String assDate(int year, int month, int day) {
		// Month 0 is written as 01 and single digits are zero-padded, so day 5 becomes 05.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
	}

	/** 日期的年 */
	public static int getYear(String date) {
		return toCalendar(date).get(Calendar.YEAR);
	}

	/** 日期的月，从0开始（DatePicker） */
	public static int getMonth(String date) {
		return toCalendar(date).get(Calendar.MONTH);
	}

	/** 日期的日 */
	public static int getDay(String date) {
		return toCalendar(date).get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar toCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(date));
		} catch (ParseException e) {
			// On a parse failure the calendar keeps the current time, so getYear, getMonth and
			// getDay then report today's values.
			e.printStackTrace();
		}
		return calendar;
	}
}
