/*
 * Application subclass that, when the process starts, stores itself in a static field returned by
 * Instance() and initialises the SDK HTTP layer. It then hands that layer the host named by the
 * SDK_HOST_SETTING system property.
 */
package com.belrevex.bloodpressure;

import android.app.Application;

import com.quarivio.mpcare.common.util.SDKTool;

public class MainApplication extends Application {

	/** 设置项：SDK服务器地址（默认为SDK自带的地址） */
	public static final String SDK_HOST_SETTING = "bloodpressure.sdkhost";

	/**
	 * Null until onCreate runs, so Instance() must not be relied on before then.
	 */
	private static MainApplication instance;

	/** 最近一次检测报告的ID */
	public static String reportId;

	/** 本进程是否已为当前用户执行过 OfferUtil.checkOut */
	public static boolean checkOut = false;

	/** 当前默认用户ID */
	public int userId;

	public static MainApplication Instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDKTool.initHttp(this);
		SDKTool.setHostUrl(System.getProperty(SDK_HOST_SETTING));
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
