/*
 * Asks the server whether a newer build exists for this app and install channel, and caches the
 * answer. checkNewVersion posts the installed version code and channel, parses the returned
 * appVersion object, stores it, and compares version codes; getAppVersion and getHasNewVersion
 * then read those cached results.
 */
package com.belrevex.bloodpressure.mediator;

import android.content.Context;

import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.exception.MCJSONException;
import com.belrevex.bloodpressure.core.http.HTTPInterface;
import com.belrevex.bloodpressure.core.http.Http;
import com.belrevex.bloodpressure.core.json.JsonUtil;
import com.belrevex.bloodpressure.model.setting.AppVersion;
import com.belrevex.bloodpressure.util.TelePhoneInfoUtil;
import com.belrevex.bloodpressure.util.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionMediator {
	private static final String TAG = VersionMediator.class.getSimpleName();
	
	/**
	 * Both fields keep their previous values when the response maps to a null AppVersion, so the
	 * previous flag (initially false) is returned.
	 */
	private AppVersion appVersion;
	private boolean hasNewVersion;

	public VersionMediator() {

	}

	public AppVersion getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(AppVersion appVersion) {
		this.appVersion = appVersion;
	}

	public boolean getHasNewVersion() {
		return hasNewVersion;
	}

	/**
	 * 检查是否有新版本升级，并获取新版本
	 * @param context
	 * @return true-有新版本 or false-无新版本
	 * @throws MCException
	 */
	public boolean checkNewVersion(Context context) throws MCException {
		int versionCode = Version.getVersionCode(context);
		String appChannel = TelePhoneInfoUtil.getDownloadSource();
		
		MCLog.i(TAG, "versionCode = " + versionCode + ", appChannel = " + appChannel);
		
		String url = HTTPInterface.CHECK_NEW_VERSION;
		String[] paramsName = new String[] { "deviceCode", "appType", "versionCode", "appChannel" };
		Object[] paramsValue = new Object[] { 1, "YOUR_APP_TYPE", versionCode, appChannel };
		String dataJsonString = Http.post(url, paramsName, paramsValue);

		try {
			JSONObject obj = new JSONObject(dataJsonString);
			// A reply that is not JSON or lacks "appVersion" throws JSONException, rethrown as
			// MCJSONException.
			String appVersionJStr = obj.getString("appVersion");

			AppVersion appVersion = JsonUtil.toObj(appVersionJStr,
					AppVersion.class);

			if (appVersion != null) {

				int newVersionCode = appVersion.getVersionCode();
				setAppVersion(appVersion);
				
				MCLog.i(TAG, "newVersionCode = " + newVersionCode);
				
				// Strictly greater: installed 12 with server 13 gives true, while server 12 gives
				// false.
				if(newVersionCode > versionCode) {
					hasNewVersion = true;
				} else {
					hasNewVersion = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
		return hasNewVersion;
	}
}
