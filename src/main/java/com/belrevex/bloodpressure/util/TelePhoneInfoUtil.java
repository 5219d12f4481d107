package com.belrevex.bloodpressure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quarivio.mpcare.common.util.SystemTools;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息（登录、注册时上报）
 */
public class TelePhoneInfoUtil {

	/** 渠道名（本应用不区分渠道） */
	private static final String CHANNEL = "official";

	public static String getUdid(Context context) {
		return SystemTools.getUDID(context);
	}

	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 分辨率，如 720x1280 */
	public static String getRatio(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** 当前网络类型，如 WIFI、MOBILE；无网络时为空 */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/** 运营商名称 */
	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/** 下载渠道 */
	public static String getDownloadSource() {
		return CHANNEL;
	}

	/** 本机IPv4地址，没有时为空 */
	public static String getUserIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
