/*
 * Integer result codes: 1000 marks success, and 1001 to 1018 mark failures. The failure codes are
 * grouped by name prefix into parameter checks, operation checks, network calls and one blood
 * reading code. 1200 separately marks a successful upload.
 */
package com.quarivio.mpcare.app;

public class ErrorCode {
	public static final int ERROR_CODE_SUCCESS = 1000;
	public static final int ERROR_CODE_PARAM_NULL = 1001;
	public static final int ERROR_CODE_PARAM_USERID_ERROR = 1002;
	public static final int ERROR_CODE_PARAM_USERMERCHANT_ERROR = 1003;
	public static final int ERROR_CODE_PARAM_USERMERCHANTSECRET_ERROR = 1004;
	public static final int ERROR_CODE_PARAM_MPCAREUSERHTTPURL_ERROR = 1005;
	public static final int ERROR_CODE_PARAM_USERNAME_ERROR = 1006;
	public static final int ERROR_CODE_PARAM_USERAGE_ERROR = 1007;
	public static final int ERROR_CODE_PARAM_USERGENDER_ERROR = 1008;
	public static final int ERROR_CODE_PARAM_USERHEIGHT_ERROR = 1009;
	public static final int ERROR_CODE_PARAM_USERWEIGHT_ERROR = 1010;
	public static final int ERROR_CODE_OP_STOPEXIT_CHECK_ERROR = 1011;
	public static final int ERROR_CODE_OP_EXIT_CHECK_ERROR = 1012;
	public static final int ERROR_CODE_NET_NONET_ERROR = 1013;
	public static final int ERROR_CODE_NET_CHECKUSERMERCHANTSECRET_ERROR = 1014;
	public static final int ERROR_CODE_NET_UPLOAD_REPORT_ERROR = 1015;
	public static final int ERROR_CODE_NET_CHECKUSERMERCHANTUSER_ERROR = 1016;
	public static final int ERROR_CODE_GET_BLOOD_PR = 1017;
	public static final int ERROR_CODE_PARAM_OID_ERROR = 1018;
	
	
	
	
	/**
	 * This value differs from every 1000-series value, so a caller can tell an upload result apart
	 * from the generic 1000 success.
	 */
	public static final int ERROR_CODE_UPLOAD_SUCCESS = 1200;
}
