package com.belrevex.bloodpressure.module.home;

import android.app.Activity;

/**
 * 绑定手机提醒界面。RegisterStep2Activity 只用它的 TAG 区分绑定手机与注册。
 */
public class RegisterUnbindReminderActivity extends Activity {

	public static final String TAG = RegisterUnbindReminderActivity.class.getSimpleName();
}
