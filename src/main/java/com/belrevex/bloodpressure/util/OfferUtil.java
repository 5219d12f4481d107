package com.belrevex.bloodpressure.util;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.model.user.User;
import com.quarivio.mpcare.bean.UserResultBean;
import com.quarivio.mpcare.manager.AccountManager;

/**
 * 把当前用户注册到检测SDK（得到SDK会员ID，检测时要用）
 */
public class OfferUtil {

	private static final String TAG = "OfferUtil";

	public static void checkOut(User user, Context context) {
		String name = user.getNickname();
		if (VerifyUtil.isEmptyStr(name) || "null".equals(name)) {
			name = user.getAccount();
		}
		int code = AccountManager.getInstance().user(context, new Response.Listener<UserResultBean>() {
			@Override
			public void onResponse(UserResultBean response) {
				MCLog.i(TAG, "SDK用户注册返回：" + response.code + " " + response.message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MCLog.i(TAG, "SDK用户注册失败：" + error);
			}
		}, String.valueOf(user.getUserId()), name);
		if (code == 1000) {
			MainApplication.checkOut = true;
		} else {
			MCLog.i(TAG, "SDK拒绝用户注册，错误码：" + code);
		}
	}
}
