/*
 * Registers an end user of the host app with the SDK backend and records the ID the server assigns
 * to that user. user first checks that SDKTool holds the key, secret and organization ID and that
 * both tenant values are present, returning a distinct code for the first check that fails. When
 * all checks pass, a Volley POST is queued and the method returns at once. On a successful reply
 * the assigned ID is stored through BaseActivity.setThirdId, and PhyExamManager.saveReport later
 * reads it back as the memberId.
 */
package com.quarivio.mpcare.manager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.quarivio.mpcare.bean.UserResultBean;
import com.quarivio.mpcare.common.util.DebugUtil;
import com.quarivio.mpcare.common.util.SDKTool;
import com.quarivio.mpcare.common.util.StringUtils;
import com.quarivio.mpcare.module.http.GsonRequest;
import com.quarivio.mpcare.module.http.RequestManager;
import com.quarivio.mpcare.module.http.Url;
import com.quarivio.mpcare.ui.activity.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class AccountManager {

	private static AccountManager mManager;

	private AccountManager() {
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static AccountManager getInstance() {
		if (mManager == null) {
			mManager = new AccountManager();
		}
		return mManager;
	}

	/**
	 * 注册SDK账号并绑定第三方账号ID 
	 */
	public int user(Context mcontext,
			Response.Listener<UserResultBean> listener,
			Response.ErrorListener errlistener, final String tenantUserId,
			final String tenantUsername) {
		if (StringUtils.isEmpty(SDKTool.getSdkKey()))
			return 1003;
		if (StringUtils.isEmpty(SDKTool.getSdkSecret()))
			return 1004;
		if (StringUtils.isEmpty(SDKTool.getOrganizationID()))
			return 1018;
		if (StringUtils.isEmpty(tenantUserId)
				|| StringUtils.isEmpty(tenantUsername))
			return 1006;
		// The tenant values are sent as form parameters, and the server reply is parsed into
		// UserResultBean by GsonRequest.
		GsonRequest<UserResultBean> request = new GsonRequest<UserResultBean>(
				Request.Method.POST, Url.formatSDKUrl("tenant/user"),
				UserResultBean.class, listener, errlistener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("tenantUserId", tenantUserId);
				paramsMap.put("tenantUsername", tenantUsername);
				DebugUtil.printInfo(paramsMap.toString());
				return paramsMap;
			}

			protected void deliverResponse(UserResultBean response) {
				// Only a reply code of 2000 stores the user ID; it is stored before
				// super.deliverResponse runs, so the caller's listener already sees the new ID.
				if (response.code == 2000) {
					BaseActivity.setThirdId(response.data.userId);
				}
				super.deliverResponse(response);
			}

		};
		RequestManager.getRequestQueue().add(request);
		// This return value means the request was queued, not that it succeeded; the outcome
		// reaches listener or errlistener later.
		return 1000;
	}

}
