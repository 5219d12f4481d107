/*
 * Emptiness and length checks for account fields. The phone and email checks delegate to the
 * common library's class with the same simple name, which is why they use full names.
 */
package com.belrevex.bloodpressure.util;

public class VerifyUtil {

	/** 密码长度 8~12 位（与注册页一致） */
	private static final int PASSWORD_MIN = 8;
	private static final int PASSWORD_MAX = 12;
	/** 昵称最长字数 */
	private static final int NICK_MAX = 16;
	/** 签名最长字数（可为空） */
	private static final int SIGNATURE_MAX = 30;

	public static boolean isEmptyStr(String str) {
		// The string is trimmed first, so a string of only spaces counts as empty, and so does
		// null.
		return str == null || str.trim().length() == 0;
	}

	public static boolean checkPhone(String phone) {
		return com.quarivio.mpcare.common.util.VerifyUtil.isPhoneNo(phone);
	}

	public static boolean checkEmail(String email) {
		return com.quarivio.mpcare.common.util.VerifyUtil.isEmail(email);
	}

	public static boolean checkPassword(String password) {
		// Both bounds are inclusive: 8 and 12 characters pass, 7 and 13 fail. Like the other
		// length checks, it throws NullPointerException on null.
		return password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX;
	}

	public static boolean checkNick(String nick) {
		// Only the upper bound is checked, so an empty nickname passes.
		return nick.length() <= NICK_MAX;
	}

	public static boolean checkSignature(String signature) {
		return signature.length() <= SIGNATURE_MAX;
	}
}
