package com.belrevex.bloodpressure.util;

import android.content.Context;

import com.quarivio.mpcare.common.util.NetWorkHelper;

public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetWorkHelper.isNetworkAvailable(context);
	}
}
