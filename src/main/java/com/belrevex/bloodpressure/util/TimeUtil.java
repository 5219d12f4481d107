/*
 * Static date helpers that build a new SimpleDateFormat on every call, so they all use the
 * device's default locale and time zone.
 */
package com.belrevex.bloodpressure.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 按给定格式把日期文本转为毫秒数，解析失败返回0
	 */
	public static long convert2long(String date, String format) {
		try {
			// A ParseException gives 0, and callers can't tell that apart from the epoch instant.
			return new SimpleDateFormat(format).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0L;
		}
	}

	/** 时:分，如 08:05 */
	public static String formatDateByHM(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/** 给定时刻所在日期的零点 */
	public static Date parseDateByYMDFromTime(long time) {
		// Formatting down to the day and parsing back drops the time of day, so 14:30 on any day
		// becomes 00:00 of that same day.
		String ymd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		return new Date(convert2long(ymd, "yyyy-MM-dd"));
	}
}
