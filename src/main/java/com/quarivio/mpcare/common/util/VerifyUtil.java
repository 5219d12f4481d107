/*
 * Static helpers for an Android UI: regex checks on phone numbers, passwords, emails and numeric
 * strings, a text-field filter that removes a last character that is not a letter or digit,
 * dp/px/sp conversion from the display metrics, and display formatting of dates given as
 * epoch-millisecond strings or dashed strings. isNumber is the gate that calcDate, splitDate and
 * getFormatDate use to decide whether a string is a millisecond timestamp or a dashed date. No
 * state is shared between calls; findField is a separate reflection helper.
 */
package com.quarivio.mpcare.common.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtil {

	/**
	 * Milliseconds in one day (86,400,000), the divisor calcDate uses to turn elapsed milliseconds
	 * into days.
	 */
	private static final long DAY_OF_MILLISENCOND = 24 * 60 * 60 * 1000;

	public static boolean isPhoneNo(String number) {

		// Both ends are anchored, so the whole string must be exactly 11 digits; a null argument
		// throws from matcher.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(number);
		return m.find();

	}

	/**
	 * 验证固定电话
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isTelephone(String number) {
		// An optional 3–4 digit prefix, optionally followed by a hyphen, then 7–8 digits:
		// "010-12345678" and "12345678" both pass.
		Pattern p = Pattern.compile("^(\\d{3,4}|(\\d{3,4}-))?\\d{7,8}$");
		Matcher m = p.matcher(number);
		return m.find();
	}

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		// The final part must be a dot and 2–3 letters, optionally followed by another dot and
		// exactly 2 letters.
		String regex = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.find();
	}

	public static void checkInputRule(Editable edt, Context context) {
		try {
			String temp = edt.toString();
			// For an empty Editable this substring throws, and the empty catch turns the call into
			// a no-op.
			String lastChar = temp.substring(temp.length() - 1, temp.length());
			int charCode = lastChar.toCharArray()[0];
			// The three ranges are ASCII '0'-'9', 'A'-'Z' and 'a'-'z'; any other last character is
			// deleted and a toast is shown.
			if ((charCode < 48 || charCode > 57)
					&& (charCode < 65 || charCode > 90)
					&& (charCode < 97 || charCode > 122)) {
				edt.delete(temp.length() - 1, temp.length());
				Toast.makeText(context, "只接受数字或者字母", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 验证是否是以字母开头的
	 */
	public static boolean isLetterStart(String number) {
		// The group may repeat zero times and there is no end anchor, so any string whose first
		// character is an ASCII letter passes.
		Pattern p = Pattern.compile("^[a-zA-Z]([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*");
		Matcher m = p.matcher(number);
		return m.find();
	}

	/*
	 * 验证是否是以数字开头
	 */
	public static boolean isNumberStart(String number) {
		Pattern p = Pattern.compile("^[0-9]");
		Matcher m = p.matcher(number);
		return m.find();
	}

	/**
	 * 验证密码
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean isRightPassword(String pwd) {
		// One character, then 2–14, then one more, so a password must be 4 to 16 ASCII letters or
		// digits.
		Pattern p = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9]{2,14}[a-zA-Z0-9]$");
		Matcher m = p.matcher(pwd);
		return m.find();
	}

	/*
	 * 验证是否是数字
	 */
	public static boolean isNumber(String number) {
		if (number == null || "".equals(number)) {
			return false;
		}
		// An optional leading minus and at least one digit: "-12" passes, while "-" and "1.5"
		// fail.
		Pattern p = Pattern.compile("^(-)?[0-9]*[0-9]$");
		Matcher m = p.matcher(number);
		return m.find();
	}

	public static int calcDate(String date) {
		int days = 0;
		if (!isNumber(date)) {
			return 0;
		}
		long currDate = System.currentTimeMillis();
		long beginDate = Long.valueOf(date).longValue();

		long day = currDate - beginDate;

		// Rounds up to whole days and never returns less than 1: 1.5 days elapsed gives 2, while
		// zero or a future timestamp gives 1.
		days = (int) Math.ceil((double) day / DAY_OF_MILLISENCOND) > 0 ? (int) Math.ceil((double) day
				/ DAY_OF_MILLISENCOND)
				: 1;

		return days;
	}

	/**
	 * 尺寸转化
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 15dp at density 1.5 is 22.5, plus 0.5
		// gives 23.
		return (int) (dpValue * scale + 0.5);
	}

	/**
	 * 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dp2px with the same rounding: 100px at density 1.5 is 66.67, plus 0.5
		// truncates to 67.
		return (int) (pxValue / scale + 0.5);
	}

	public static int sp2px(Context context, int spValue) {
		// scaledDensity also carries the user's font-size setting, so text sizes follow it.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5);
	}

	public static int getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full glyph height; with ascent -11.2 and
		// descent 2.9 this gives ceil(14.1) + 2 = 17.
		return (int) Math.ceil(fm.descent - fm.ascent) + 2;
	}

	/**
	 * 日期按“-”切割,index 大于2 则获取其中日,
	 * 
	 * @param date
	 * @param index
	 *            可传-1不做任何处理
	 * @return
	 */
	public static String splitDate(String date, int index) {
		if (date == null || "".equals(date)) {
			return "";
		}
		String[] arr;
		if (!isNumber(date)) {
			arr = date.split("-");
			if (arr.length < 3)
				date = "";
			else if (index != -1) {
				// An index above 2 is clamped to 2, so any large index selects the day part;
				// "2015-06-08" with index 1 gives "06", and a part that is not numeric gives "".
				if (isNumber(arr[index > 2 ? 2 : index]))
					date = arr[index > 2 ? 2 : index];
				else
					date = "";
			}
		} else {
			// A numeric input is treated as epoch milliseconds and formatted first; with index -1
			// that formatted text is returned whole.
			date = StringUtils.getFormatDate(Long.valueOf(date),
					"yyyy-MM-dd hh:mm");
			if (index != -1) {
				// Only the date portion before the first space is split, so the time part never
				// affects the chosen element.
				arr = date.substring(0, date.indexOf(" ")).split("-");
				if (arr.length < 3)
					date = "";
				else
					date = arr[index > 2 ? 2 : index];
			}
		}
		return date;
	}

	/**
	 * 判断格式是否为yyyy-MM-dd
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isDateFormat(String date) {
		if ("".equals(date) || date == null)
			return false;
		// There are no anchors and find is used, so a string that merely contains a yyyy-M-d run
		// also passes.
		Pattern p = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
		Matcher m = p.matcher(date);
		return m.find();
	}

	public static String getFormatDate(String date) {
		long time = 0;
		if (!isNumber(date)) {
			// A string that is not numeric is handed to the GMT parser; a result of 0 means it
			// could not be used, and the input is returned unchanged.
			time = StringUtils.parseFormatGMTLongDate(date);
			if (0 == time) {
				return date;
			}
		}
		
		if (0 == time) {
			time = Long.valueOf(date).longValue();
		}
		String nowTemp = StringUtils.getFormatDate(
				System.currentTimeMillis(), "yyyy-MM-dd");
		String temp = StringUtils.getFormatDate(time, "yyyy-MM-dd");
		String[] nowArr = nowTemp.split("-");
		String[] tempArr = temp.split("-");
		int value = Integer.valueOf(nowArr[2]).intValue()
				- Integer.valueOf(tempArr[2]).intValue();
		// The relative form is used only when the year and month match today's and the day is
		// today or one day earlier; a date across a month boundary or later than today falls to
		// the full format.
		if (value >= 0 && value <= 1 && nowArr[0].equals(tempArr[0])
				&& Integer.valueOf(nowArr[1]) == Integer.valueOf(tempArr[1])) {
			String tempTime;
			int timeValue = Integer.valueOf(StringUtils.getFormatDate(time,
					"HH"));
			// 凌晨，上午，下午
			if (timeValue < 5) {
				tempTime = "凌晨";
			} else if (timeValue >= 5 && timeValue < 12) {
				tempTime = "上午";
			} else {
				tempTime = "下午";
			}
			String prex = "";
			switch (value) {
			case 0:
				prex = "";
				break;
			case 1:
				prex = "昨天";
				break;
			}
			date = prex + tempTime + " "
					+ StringUtils.getFormatDate(time, "hh:mm");
		} else {
			date = StringUtils.getFormatDate(time, "yyyy年MM月dd日 HH:mm");
		}
		return date;
	}

	public static Field findField(Object object, String name) {
		Class<?> search = object.getClass();
		Field field = null;
		// Walks each class up to, but not including, Object; failed lookups are ignored and the
		// loop keeps going after a match, so the last match found on the way up is returned, or
		// null if no class declares the name.
		while (search != Object.class) {
			try {
				field = search.getDeclaredField(name);
				field.setAccessible(true);
			} catch (Exception e) {
			}
			search = search.getSuperclass();
		}
		return field;
	}

}
