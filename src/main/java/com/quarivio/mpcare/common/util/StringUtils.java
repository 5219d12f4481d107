/*
 * Null-safe emptiness checks and date-text helpers. Unlike VerifyUtil.isEmptyStr, isEmpty doesn't
 * trim, so " " isn't empty.
 */
package com.quarivio.mpcare.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串、日期文本工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 按给定格式格式化毫秒时间
	 */
	public static String getFormatDate(long time, String pattern) {
		// Uses the device's default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 解析GMT格式的时间文本（如 "Tue, 03 Mar 2015 08:30:00 GMT"）
	 * 
	 * @return 毫秒时间，解析失败返回0
	 */
	public static long parseFormatGMTLongDate(String date) {
		try {
			// Locale.US keeps English day and month names parseable whatever the device language;
			// the zone comes from the text's z field.
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
