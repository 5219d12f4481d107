/*
 * Hands out one shared rest implementation per name, building it on first request and caching it
 * in the map for later calls.
 */
package com.belrevex.bloodpressure.rest;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于管理所有的Rest，网络接口层
 *
 */
public class RestManager {

	public String TAG = "MediatorManager";
	Map<String, Object> map = new HashMap<String, Object>();

	public static final String USER_REST = "UserRest";
	public static final String HEALTH_REPORT_REST = "HealthReportRest";


	public Object get(String restName) {
		Object obj = map.get(restName);
		// Unknown names give null, which is cached too, so each later call for that name runs
		// initRest and logs again.
		if (obj == null) {
			obj = initRest(restName);
			map.put(restName, obj);
		}
		return obj;
	}

	/**
	 * 初始化一个接口
	 * 
	 * @param restName
	 *            接口名
	 */
	private Object initRest(String restName) {
		Object obj = null;
		if (restName.equals(USER_REST)) {
			obj = new UserRestImp();
		}else if (restName.equals(HEALTH_REPORT_REST)) {
			obj = new HealthReportRestImp();
		}else {
			Log.e(TAG, "cann't initMediator"+restName);
		}
		return obj;
	}

}
