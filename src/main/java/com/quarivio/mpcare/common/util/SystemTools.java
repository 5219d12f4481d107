/*
 * Gathers device and app facts and provides small helpers. Screen metrics are cached in the public
 * static WIDTH, HEIGHT, DENSITY and mEnlargementFactor, app and OS identity strings are filled by
 * setAppVersionName, and one shared wake lock is kept. A start-up check blocks low-resolution or
 * old-OS devices through ProgressUtils dialogs. Other helpers build MD5 signature strings,
 * hand-built JSON for members and blood-pressure reports, a device id, a cache directory, manifest
 * meta-data and a CPU core count. The static fields hold their defaults until setDeviceInfo,
 * isCanRun, setEnlargementFactor or setAppVersionName has run.
 */
package com.quarivio.mpcare.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.quarivio.mpcare.R;
import com.quarivio.mpcare.bean.Member;

import java.io.File;
import java.io.FileFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 系统相关数据采集
 */
public class SystemTools {

	/**
	 * WIDTH, HEIGHT and DENSITY are written by both setDeviceInfo and isCanRun, and they stay at
	 * zero until one of them runs.
	 */
	public static int WIDTH;
	public static int HEIGHT;
	public static float DENSITY;
	/**
	 * Set by setEnlargementFactor to densityDpi divided by 160 in integer arithmetic.
	 */
	public static int mEnlargementFactor = 0;// 默认为零
	/**
	 * 唤醒锁
	 */
	private static PowerManager.WakeLock m_wWakeLock = null;
	/**
	 * 当前手机应用版本
	 */
	public static String mAppVersion = "2.0";
	/**
	 * 应用程序包名
	 */
	public static String mAppPackageName = "com.quarivio.mpcare";
	/**
	 * 当前手机Android版本
	 */
	public static String mAppCurrSystemVer = "4.0";

	/**
	 * 当前手机类型
	 */
	public static String mAppCurrSystemType = "android";

	/**
	 * 当前手机型号
	 */
	public static String mAppCurrDeviceMode = "Alex";

	/**
	 * 当前硬件平台
	 */
	public static String mAppCurrDeviceHardware = "0000";

	/**
	 * 获取屏幕参数说明信息
	 * 
	 * @param cx
	 * @return
	 */
	public static String getDisplayMetrics(Context cx) {
		String str = "";
		DisplayMetrics dm = new DisplayMetrics();
		// The DisplayMetrics built on the line above is replaced at once by the application
		// context's metrics.
		dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		str += "The absolute width:" + String.valueOf(screenWidth) + "pixels\n";
		str += "The absolute heightin:" + String.valueOf(screenHeight) + "pixels\n";
		str += "The logical density of the display.:" + String.valueOf(density) + "\n";
		str += "X dimension :" + String.valueOf(xdpi) + "pixels per inch\n";
		str += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch\n";
		return str;
	}

	/**
	 * 判断是否是特殊屏幕（宽720像素，密度1.5，240dpi）
	 * 
	 * @param cx
	 * @return
	 */
	public static boolean isSpecialScreen(Context cx) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		// Example: a screen 720 px wide with density 1.5 at 240 dpi returns true, while the same
		// width at 320 dpi returns false.
		if ((dm.widthPixels == 720) && (dm.density == 1.5) && (dm.densityDpi == DisplayMetrics.DENSITY_HIGH)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置设备机型分辨率参数
	 * 
	 * @param cx
	 *            当前的上下文
	 */
	public static void setDeviceInfo(Context cx) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		DENSITY = dm.density;
	}

	/**
	 * 设置放大倍数，此值是手机的密度因子
	 * 
	 * @param context
	 */
	public static void setEnlargementFactor(Context context) {

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Integer division truncates the result, so 240/160 gives 1, 320/160 gives 2, 480/160
		// gives 3 and 120/160 gives 0. The cast throws ClassCastException unless context is an
		// Activity.
		mEnlargementFactor = metric.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * 获取密度因子
	 * 
	 * @return 密度因子
	 */
	public static int getEnlargementFactor() {
		return mEnlargementFactor;
	}

	/**
	 * 获取当前手机的系统信息
	 */
	public static void setAppVersionName(Context context) {
		// "2.0" is used when getPackageInfo throws or returns an empty versionName. The package,
		// OS and device fields change only if the lookup succeeds, and otherwise keep their
		// previous values.
		String versionName = "2.0";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			mAppPackageName = packageInfo.packageName;
			mAppCurrSystemVer = android.os.Build.VERSION.RELEASE;
			mAppCurrDeviceMode = android.os.Build.MODEL;
			mAppCurrDeviceHardware = android.os.Build.HARDWARE;
			// 当未获取版本号时，使用默认的
			if (TextUtils.isEmpty(versionName)) {
				versionName = "2.0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This assignment sits outside the try block, so mAppVersion is set even when the lookup
		// fails.
		mAppVersion = versionName;
	}

	/**
	 * 获取分辨率
	 * 
	 * @param cx
	 *            当前的上下文
	 * @return
	 */
	public static String getResolution(Context cx) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		return "Resolution: " + dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * android系统的版本号
	 */
	public static int getOSVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 保持屏幕常亮
	 * 
	 * @param millTime
	 *            ：毫秒
	 */
	public static void AcquireWakeLock(Context context, long millTime) {
		// A new lock is created and acquired only when none is held, so a call while one is held
		// does nothing and the earlier timeout stands. acquire(millTime) releases the lock by
		// itself after millTime milliseconds.
		if (m_wWakeLock == null || !m_wWakeLock.isHeld()) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			m_wWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "ZHAOLIN");
			m_wWakeLock.acquire(millTime);
		}
	}

	/**
	 * 释放屏幕一直亮
	 */
	public static void ReleaseWakeLock() {
		// The field is cleared after release, so a second call, or a call after the timeout
		// expired, does nothing.
		if (m_wWakeLock != null && m_wWakeLock.isHeld()) {
			m_wWakeLock.release();
			m_wWakeLock = null;
		}
	}

	/**
	 * 是否可以运行 在此判断分辨率,版本等信息
	 * 
	 * @return
	 */
	public static boolean isCanRun(Context context) {
		// Besides returning the verdict, this refreshes WIDTH, HEIGHT and DENSITY as a side
		// effect.
		boolean canRun = false;
		// 先判断分辨率
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		DENSITY = dm.density;
		// The device fails only if both dimensions are too small: 240x320 fails, but 320x240
		// passes because the width is not below 320. Next, an OS below API 14 fails. Only the
		// first failing check shows a message.
		if (WIDTH < 320 && HEIGHT < 480) {
			askUser(context, context.getString(R.string.low_dip));
		} else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			askUser(context, context.getString(R.string.low_version));
		} else {
			canRun = true;
		}
		return canRun;
	}

	/**
	 * The button closes the about dialog and finishes the Activity, so context must be an
	 * Activity. If another about dialog is already visible, ProgressUtils keeps that one and this
	 * message is not shown.
	 */
	private static void askUser(final Context context, String info) {
		ProgressUtils.showAboutDialogHasButton(context, "提示", info, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressUtils.closeAboutDialog();
				((Activity) context).finish();
			}
		});
	}

	/**
	 * 获取当前屏幕的密度
	 * 
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context) {
		return context.getApplicationContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * @Title: getMD5Str
	 * @param str
	 *            要加密的字符串
	 * @return 进行MD5 32位校验后的字符串
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			// If MD5 is unavailable, the literal "error" is returned instead of a hash.
			messageDigest = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset, and a null str throws
			// NullPointerException.
			messageDigest.update(str.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "error";
		}
		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer("");

		for (int i = 0; i < byteArray.length; i++) {
			// Each byte is masked to the range 0–255 and written as two hex digits: 0x0A gives
			// "a", padded to "0a", and 0xFF gives "ff". A 16-byte digest therefore yields 32
			// lowercase characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	/**
	 * 获取签名字符串方法 (loginId + 签名盐 + stbCode + random)
	 * 
	 * @param loginId
	 *            电视端的用户ID 《默认为“ ”》
	 * @param stbCode
	 *            电视端的STBCODE 《默认为“ ”》
	 * @param random
	 *            电视端的随机数 《默认为“ ”》
	 * @return 返回进行MD5校验后的签名字符串
	 */

	public static String getLoginEncrypStr(String loginId, String stbCode, String random) {
		// The parts are joined in the order loginId, salt, stbCode, random with no separators, and
		// a null part appends the text "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append(loginId);
		buffer.append("YOUR_SIGN_SALT");
		buffer.append(stbCode);
		buffer.append(random);
		return getMD5Str(buffer.toString());
	}

	/**
	 * 一键信息填写电视端传递到手机端的签名字符串 (loginId + 签名盐)
	 * 
	 * @param loginId
	 *            电视端的用户ID 《默认为“ ”》
	 * @return 返回进行MD5校验后的签名字符串
	 */
	public static String getModifyNeckNameEncrypStr(String loginId) {
		// A null loginId becomes the text "null" before it is hashed.
		return getMD5Str(loginId + "YOUR_SIGN_SALT");
	}

	/**
	 * 更换电视端的手机号请求签名字符串(loginId + 签名盐 + stbcode)
	 * 
	 * @param loginId
	 *            电视端的用户ID 《默认为“ ”》
	 * @param stbCode
	 *            电视端的STB code 《默认为“ ”》
	 * @return 返回进行MD5校验后的签名字符串
	 */
	public static String getChangerPhoneNumEncrypStr(String loginId, String stbCode) {
		return getMD5Str(loginId + "YOUR_SIGN_SALT" + stbCode);
	}

	/**
	 * 按接口要求包装JSON数据
	 * 
	 * @param member
	 * @return
	 */
	public static String createMemberJson(Member member) {
		StringBuffer buffer = new StringBuffer();
		String time;
		// A null or empty createDate is replaced with the current time in milliseconds, written as
		// a string.
		if (member.createDate == null || "".equals(member.createDate)) {
			time = System.currentTimeMillis() + "";
		} else {
			time = member.createDate;
		}
		buffer.append("{");
		// Values are placed as-is between quotes, so a null field comes out as the quoted text
		// "null".
		buffer.append("\"" + "id" + "\":\"" + member.id + "\"");
		buffer.append(",\"" + "name" + "\":\"" + member.name + "\"");
		buffer.append(",\"" + "idCard" + "\":\"" + member.idCard + "\"");
		buffer.append(",\"" + "phone" + "\":\"" + member.phone + "\"");
		buffer.append(",\"" + "address" + "\":\"" + member.address + "\"");
		buffer.append(",\"" + "url" + "\":\"" + member.url + "\"");
		buffer.append(",\"" + "height" + "\":\"" + member.height + "\"");
		buffer.append(",\"" + "weight" + "\":\"" + member.weight + "\"");
		buffer.append(",\"" + "age" + "\":\"" + member.age + "\"");
		buffer.append(",\"" + "sex" + "\":\"" + member.sex + "\"");
		buffer.append(",\"" + "createDate" + "\":\"" + time + "\"");
		// isMainUser为"0"时附加联系人的账号信息
		if ("0".equals(member.isMainUser)) {
			// 联系人ID
			buffer.append("," + "\"tid\":" + ((member.telStbUserId == null || "".equals(member.telStbUserId)) ? null : ("\"" + member.telStbUserId + "\"")));
			// As with tid above, each contact field becomes an unquoted JSON null when it is null
			// or empty, and a quoted string otherwise.
			if (member.userName == null || "".equals(member.userName)) {
				buffer.append("," + "\"userName\":" + null);
			} else {
				buffer.append(",\"" + "userName" + "\":\"" + member.userName + "\"");
			}
			if (member.phoneNumber == null || "".equals(member.phoneNumber)) {
				buffer.append("," + "\"phoneNumber\":" + null);
			} else {
				buffer.append(",\"" + "phoneNumber" + "\":\"" + member.phoneNumber + "\"");
			}
			if (member.email == null || "".equals(member.email)) {
				buffer.append("," + "\"email\":" + null);
			} else {
				buffer.append(",\"" + "email" + "\":\"" + member.email + "\"");
			}
			if (member.nickName == null || "".equals(member.nickName)) {
				buffer.append("," + "\"nickName\":" + null);
			} else {
				buffer.append(",\"" + "nickName" + "\":\"" + member.nickName + "\"");
			}
		}

		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * 按接口要求包装JSON数据
	 * 
	 * @param testInfo
	 *            测试结果数据sbp|dbp|hr
	 * @param warveInfo
	 * @param CharacteristicPoint
	 * @return
	 */
	public static String getReportResultJson(String testInfo, String warveInfo, String CharacteristicPoint) {
		// Splits on a literal "|": "120|80|72" gives bp "120,80" and hr "72". Both "120|80" and
		// "120|80|" return "" because split drops trailing empty parts.
		String[] testInfos = testInfo.split("\\|");
		if (testInfos.length != 3) {// 不是血压格式
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"" + "mark" + "\":0,");
		buffer.append("\"" + "bp" + "\":\"" + testInfos[0] + "," + testInfos[1] + "\",");
		buffer.append("\"" + "hr" + "\":\"" + testInfos[2] + "\",");
		buffer.append("\"" + "wf" + "\":\"" + warveInfo + "\",");
		buffer.append("\"" + "feature" + "\":\"" + CharacteristicPoint + "\",");// 特征值
		// mark is always 0, and sr is always an empty string.
		buffer.append("\"" + "sr" + "\":\"" + "" + "\"}");// 信噪比（Signal Noise Ratio）
		return buffer.toString();
	}

	/**
	 * @Title: getUDID
	 * @Description: 获取手机的udid
	 * @param context
	 * @return
	 */
	public static String getUDID(Context context) {
		boolean initProperties = false;
		String uuid = null;
		if (!initProperties) {
			synchronized (context) {
				if (!initProperties) {
					uuid = null;
					if (!StringUtils.isEmpty(uuid)) {
						return uuid;
					}
					// The id is tried in order: first ANDROID_ID, unless it is null or the shared
					// fixed value; then the TelephonyManager device id; then a random UUID, which
					// differs on each call. Any exception, such as SecurityException from
					// getDeviceId without permission, makes the method return null.
					String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					// 部分设备共用的固定androidId，不能作为唯一标识
					String DEFAULT_ANDROID_ID = "9774d56d682e549c";
					UUID deviceUuid = null;
					try {
						if (androidId != null && !DEFAULT_ANDROID_ID.equals(androidId)) {
							// nameUUIDFromBytes is deterministic, so the same ANDROID_ID always
							// yields the same UUID string.
							deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
							uuid = deviceUuid.toString();
						} else {
							// 获取imei
							TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							String deviceId = tm.getDeviceId();
							if (null != deviceId)
								deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
							if (null != deviceUuid) {
								uuid = deviceUuid.toString();
							} else {
								// 额外生成udid
								deviceUuid = UUID.randomUUID();
								uuid = deviceUuid.toString();
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return uuid;
	}

	/**
	 * 获取磁盘缓存目录，SDcard可用时使用SDcard，否则使用内部存储
	 * 
	 * @return
	 */
	public static File getDiskCacheDir(Context context) {
		File cacheDir;
		if (SystemTools.isSDCardUsable()) {
			// A hidden ".dvn" directory under the external storage root is used when that storage
			// is mounted; otherwise the app's internal files directory is used.
			cacheDir = new File(Environment.getExternalStorageDirectory(), ".dvn");
		} else {
			cacheDir = context.getFilesDir();
		}
		if (cacheDir != null) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		return cacheDir;
	}

	/**
	 * 判读SDcard是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCardUsable() {
		// 判断外部存储挂载状态
		String SDState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable, so read-only or removed storage falls back to
		// internal storage.
		return Environment.MEDIA_MOUNTED.equalsIgnoreCase(SDState);
	}

	/**
	 * 读取应用的meta-data值
	 * 
	 * @param context
	 * @param metaKey
	 * @return meta-data的值，获取失败时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String value = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// A missing package, a missing key or a non-string value all end with null, because
			// Bundle.getString returns null for a missing key or a value of another type.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				value = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}

	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * 
	 * @return The number of cores, or 1 if failed to get result
	 */
	public static int getCPUNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
			// Default to return 1 core
			return 1;
		}
	}

}
