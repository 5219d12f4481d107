/*
 * Holds process-wide SDK settings (key, secret, organization id, language, version) in static
 * fields and forwards other setup calls to helpers. Debug logging goes to DebugUtil, HTTP setup to
 * RequestManager, the host URL to Url and the run check to SystemTools.isCanRun. Two boolean flags
 * are persisted through SharedPreferencesManager. The static fields live only in memory, so they
 * reset to their defaults when the process restarts, while the two flags survive.
 */
package com.quarivio.mpcare.common.util;

import android.content.Context;

import com.quarivio.mpcare.manager.SharedPreferencesManager;
import com.quarivio.mpcare.module.http.RequestManager;
import com.quarivio.mpcare.module.http.Url;

/**
 * SDK相关工具类
 * 
 * 
 */
public class SDKTool {
	/***
	 * sdk key
	 */
	private static String sdkKey = "";
	/***
	 * sdk秘钥
	 */
	private static String sdkSecret = "";
	/***
	 * 该机构的ID
	 */
	private static String organizationID = "";
	/***
	 * 语言 当“zh”为中文 当“en”为英文
	 */
	private static String language = "zh";
	/***
	 * 版本号
	 */
	private static String version = "1.0.0";

	/**
	 * 设置是否书写日志
	 * 
	 * @param isDebug
	 */
	public static void writeDebugLogs(boolean isDebug) {
		DebugUtil.setDebug(isDebug);
	}

	/**
	 * 获取语音提示配置状态
	 * 
	 * @param cx
	 * @return
	 */
	public static boolean getVoicePromptState(Context cx) {
		// Reads the "sound_config" key, which must match the key that setVoicePromptState writes.
		return SharedPreferencesManager.readKeyVaule(cx, "sound_config");
	}

	/**
	 * 设置语音提示配置状态
	 * 
	 * @param cx
	 * @param isSelect
	 */
	public static void setVoicePromptState(Context cx, boolean isSelect) {
		SharedPreferencesManager.writeKeyVaule(cx, "sound_config", isSelect);
	}

	/**
	 * 初始化http请求类
	 * 
	 * @param cx
	 */
	public static void initHttp(Context cx) {
		RequestManager.init(cx);
	}

	/**
	 * 设置云端服务器SDK接口的域名
	 * 
	 * @param url
	 */
	public static void setHostUrl(String url) {
		Url.setSDKUrl(url);
	}

	/**
	 * 获取SDK是否判断完毕能使用
	 * 
	 * @param cx
	 * @return
	 */
	public static boolean isSDKCanUse(Context cx) {
		// isCanRun can show a dialog whose button finishes the Activity, so cx must be an Activity
		// whenever the check may fail.
		return SystemTools.isCanRun(cx);
	}

	/**
	 * 设置是否显示检测提示框
	 * 
	 * @param cx
	 * @param show
	 */
	public static void setShowCheckTipsDialog(Context cx, boolean show) {

		// Writes "mDialogShowConfig", the same key that getShowCheckTipsDialog reads.
		SharedPreferencesManager.writeKeyVaule(cx, "mDialogShowConfig", show);
	}

	/**
	 * 获取是否显示检测提示框
	 * 
	 * @param cx
	 * @return
	 */
	public static boolean getShowCheckTipsDialog(Context cx) {
		return SharedPreferencesManager.readKeyVaule(cx, "mDialogShowConfig");
	}

	/**
	 * 获取授权秘钥
	 * 
	 * @return
	 */
	public static String getSdkSecret() {
		return sdkSecret;
	}

	/**
	 * 设置授权秘钥
	 * 
	 * @param sdkSecret
	 */
	public static void setSdkSecret(String sdkSecret) {
		SDKTool.sdkSecret = sdkSecret;
	}

	/**
	 * 获取SDK Key
	 * 
	 * @return
	 */
	public static String getSdkKey() {
		return sdkKey;
	}

	/**
	 * 设置SDK Key
	 * 
	 * @param sdkKey
	 */
	public static void setSdkKey(String sdkKey) {
		SDKTool.sdkKey = sdkKey;
	}

	/**
	 * 获取机构ID
	 * 
	 * @return
	 */
	public static String getOrganizationID() {
		return organizationID;
	}

	/**
	 * 设置机构ID
	 * 
	 * @param organizationID
	 */
	public static void setOrganizationID(String organizationID) {
		SDKTool.organizationID = organizationID;
	}

	/**
	 * 获取SDK使用的语言
	 * 
	 * @return
	 */
	public static String getLanguage() {
		return language;
	}

	/**
	 * 设置SDK使用的语言
	 * 
	 * @param language
	 */
	public static void setLanguage(String language) {
		// Input rejected by StringUtils.isNotEmpty keeps the previous value, which defaults to
		// "zh".
		if (StringUtils.isNotEmpty(language)) {
			SDKTool.language = language;
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 * 设置版本号
	 * 
	 * @param version
	 */
	public static void setVersion(String version) {
		// Unlike setLanguage, any value is stored here without a check.
		SDKTool.version = version;
	}

}
