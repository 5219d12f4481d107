/*
 * Maps numeric error codes to localized message strings. The map is filled once, in a static
 * block, when the class is first used, and is then read by code. MCException.getMessage delegates
 * here for every code except -1.
 */
package com.belrevex.bloodpressure.core;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The strings are resolved in the static initializer, so MainApplication.Instance() must be ready
 * when the class loads. The texts are fixed in the locale in effect at that moment, and a later
 * language change is not reflected in the map.
 */
public abstract class MCMessage {
	
	/**
	 * Shared, mutable static map filled only by the static block below. Its keys fall into three
	 * ranges: the 1000s for user errors, the 10000s for orders and the 20000s for common services.
	 * Gaps such as 1002 have no entry.
	 */
	protected final static Map<Integer, String> mMsgs = new HashMap<Integer, String>();

	static {
		//用户
		mMsgs.put(1000, MainApplication.Instance().getString(R.string.exception_name_or_password));
		mMsgs.put(1001, MainApplication.Instance().getString(R.string.exception_username));
		mMsgs.put(1003, MainApplication.Instance().getString(R.string.exception_password));
		mMsgs.put(1004, MainApplication.Instance().getString(R.string.exception_interest));
		mMsgs.put(1005, MainApplication.Instance().getString(R.string.exception_name_exist));
		mMsgs.put(1006, MainApplication.Instance().getString(R.string.exception_latest_version ));
		mMsgs.put(1017, MainApplication.Instance().getString(R.string.exception_nickname_exist));
		mMsgs.put(1018, MainApplication.Instance().getString(R.string.exception_qq_has_bind));

		//订单系统
		mMsgs.put(10000, MainApplication.Instance().getString(R.string.exception_safety_verification));
		mMsgs.put(10001, MainApplication.Instance().getString(R.string.exception_info_verification));
		mMsgs.put(10002, MainApplication.Instance().getString(R.string.exception_phone_info));
		mMsgs.put(10003, MainApplication.Instance().getString(R.string.exception_addr_info));
		mMsgs.put(10004, MainApplication.Instance().getString(R.string.exception_product_not_exist));
		mMsgs.put(10005, MainApplication.Instance().getString(R.string.exception_product_count));
		mMsgs.put(10006, MainApplication.Instance().getString(R.string.exception_order_not_exist));
		mMsgs.put(10007, MainApplication.Instance().getString(R.string.exception_order_not_have));
		
		//公共services异常
		mMsgs.put(20001, MainApplication.Instance().getString(R.string.exception_upload_file));
		mMsgs.put(20002, MainApplication.Instance().getString(R.string.exception_file_not_have));
		mMsgs.put(20003, MainApplication.Instance().getString(R.string.exception_auth_code));
		mMsgs.put(20004, MainApplication.Instance().getString(R.string.exception_auth_code_timeout));
		mMsgs.put(20005, MainApplication.Instance().getString(R.string.exception_set_password));
		mMsgs.put(20006, MainApplication.Instance().getString(R.string.exception_email_not_exist));
		mMsgs.put(20007, MainApplication.Instance().getString(R.string.exception_auth_code_wrong));
		
	}

	/**
	 * Returns the stored text for a known code and the generic operation-failed string otherwise.
	 * For example, 10004 gives the product-not-exist text while 9999 falls back. Because
	 * containsKey is checked first, an unmapped code never yields null.
	 */
	public static String getMessage(int code) {
		return mMsgs.containsKey(code) ? mMsgs.get(code) : MainApplication.Instance().getString(R.string.exception_operation_fail);
	}
	
}
