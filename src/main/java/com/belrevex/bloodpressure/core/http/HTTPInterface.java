/*
 * Collects the backend and web endpoint strings as interface constants, built by concatenation
 * when the interface is initialized. The main backend root and the web root come from JVM system
 * properties with fixed defaults, so setting those properties before first access redirects every
 * URL derived from them. The order-system root and a few page links are fixed literals.
 */
package com.belrevex.bloodpressure.core.http;

public interface HTTPInterface {

	/*线上地址 */
	public static final String BACKEND_MAIN_URL = System.getProperty("bloodpressure.backend", "https://magic.app.example/");
	/**
	 * Each request URL below that starts from BACKEND_BASE_URL inherits this root plus the
	 * versioned path; for example, USER_LOGIN is this base plus user/login.
	 */
	public static final String BACKEND_BASE_URL = BACKEND_MAIN_URL + "magic/s/v1/";

	public static final String BACKEND_URL_5 = "http://192.168.50.112:8090/";

    /**
     * The web page links are built from this root. Interface constants are evaluated once, so
     * changing the system property after first access has no effect.
     */
    public static final String WWW_LEPAO_COM = System.getProperty("bloodpressure.web", "https://www.app.example");
    public static final String URL_PRIVATE_ENTRANCE = WWW_LEPAO_COM + "/sj/scheme.html";
    public static final String URL_PRIVACY = WWW_LEPAO_COM + "/privacy_confer.html";
    public static final String URL_DOWNLOAD = WWW_LEPAO_COM + "/download-section.html";
    public static final String URL_CLAUSE = WWW_LEPAO_COM + "/use_confer.html";
    public static final String URL_FAQ = "http://app.example/faq-mobile.html";
    public static final String URL_ADAPTATION = "http://app.example/adaptation-mobile.html";
	
	/*应用容器 */ 
	public static final String BACKEND_URL_MAGIC = BACKEND_MAIN_URL;
	/**
	 * This is the same path segment used in BACKEND_BASE_URL, so BACKEND_URL_MAGIC +
	 * BACKEND_SUB_URL, as in USER_RESET_PASSWORD, yields the same prefix.
	 */
	public static final String BACKEND_SUB_URL = "magic/s/v1/";
	
	/*订单系统接口*/
	public static final String BACKEND_ORDER_MAIN_URL = "http://www.app.example/";
	public static final String BACKEND_ORDER_SUB_URL = "h/v2/";
	public static final String BACKEND_ORDER_MAIN_URL_TEST = "http://www.app.example:8090/order/";
	/**
	 * The order-system base is a fixed literal and ignores the system property that drives the
	 * main backend.
	 */
	public static final String BACKEND_ORDER_BASE_URL = BACKEND_ORDER_MAIN_URL+BACKEND_ORDER_SUB_URL;
	
	
	/**注册**/
	public static final String USER_REGISTER = BACKEND_BASE_URL + "user/register";
	
	/**获取短信验证码**/
	public static final String USER_REGISTER_SENDCODE = BACKEND_BASE_URL+ "user/sendSMSCode";
	
	/**注册(手机号注册)**/
	public static final String  USER_REGISTER_BY_MOBILE = BACKEND_BASE_URL+ "user/registerByMobile";

	/**修改手机号码**/
	public static final String USER_UPDATE_PHONE_NO = BACKEND_BASE_URL + "user/updatePhoneNo";
	
	/**登录**/
	public static final String USER_LOGIN = BACKEND_BASE_URL + "user/login";
	
	/**第三方登录**/
	public static final String USER_LOGIN_THIRD = BACKEND_BASE_URL+ "user/thirdLogin";
	
	/**绑定第三方账号**/
	public static final String USER_BIND = BACKEND_BASE_URL + "user/accountBound";
	
	/**更新用户信息**/
	public static final String USER_UPDATE = BACKEND_BASE_URL + "user/updateUser";
	
	/**验证昵称**/
	public static final String USER_VERIFY = BACKEND_BASE_URL + "user/verifyNickName";
	
	/**获取用户个人信息**/
	public static final String USER_LOGIN_INFO = BACKEND_BASE_URL + "user/loginInfo";
	
	/**头像上传**/
	public static final String HEADIMG_URL =  BACKEND_URL_MAGIC + "magic/upload/uploadFiles";
	
	/**重置密码**/
	public static final String USER_RESET_PASSWORD = BACKEND_URL_MAGIC+ BACKEND_SUB_URL + "user/resetPwd";
	
	/**校验手机号是否可用**/
	public static final String USER_CHECK_MOBILE_AVAILABLE = BACKEND_BASE_URL + "user/checkMobileAvailable";
	
	/**检查邮箱是否已存在**/
	public static final String USER_CHECK_EMAIL_AVAILABLE = BACKEND_BASE_URL + "user/checkEmailAvailable";
	
	/**检查版本更新**/
	public static final String CHECK_NEW_VERSION = BACKEND_BASE_URL + "setting/newVersion";
	
	/**
	 * The bp endpoints share the main backend base, so they follow the same system property as the
	 * user endpoints.
	 */
	public static final String UPLOAD_BP =BACKEND_BASE_URL+ "bp/uploadBp";
	
	public static final String GET_BPS = BACKEND_BASE_URL+ "bp/getBps";
	
}
