/*
 * Base for the SDK's activities: a static member id shared by every activity in the process, null
 * until set, and empty transition hooks that subclasses may override.
 */
package com.quarivio.mpcare.ui.activity.base;

import android.app.Activity;

/**
 * 功能描述：SDK中Activity的基类
 */
public abstract class BaseActivity extends Activity {

	/**
	 * SDK会员ID，只由 AccountManager.user 在服务器验证商户用户信息后设置
	 */
	protected static String thirdId;

	public static String getThirdId() {
		return thirdId;
	}

	public static void setThirdId(String thirdId) {
		BaseActivity.thirdId = thirdId;
	}

	/**
	 * (activity切换时进入效果)，默认无
	 */
	protected void enterAnimation() {
	}

	/**
	 * (activity切换时退出效果)，默认无
	 */
	protected void exitAnimation() {
	}
}
