/*
 * Saves small app settings in Android SharedPreferences so that they persist across launches.
 * String values live in the private "mpcare_setting" file and boolean flags in a separate
 * "xm_app_runcount" file. Every write calls commit, which writes to disk before returning.
 * cleanLocalData clears only the string file.
 */
package com.quarivio.mpcare.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

	/**
	 * Key names for entries in the "mpcare_setting" file; callers pass them to the generic string
	 * read and write methods.
	 */
	public static final String USERNAME = "USER_NAME";
	public static final String PASSWORD = "PASS_WORD";
	public static final String MAINMEMBERID = "MAIN_MEMBER_ID";
	public static final String M_SOUND_SWITCH_PATH = "sound_config";
	public static final String UUID = "DEVICE_ID";


	/**
	 * Behaves the same as writeSKeyVaule, with the arguments in a different order.
	 */
	public static void persistentStores(String key,String value, Context mcontext) {
		SharedPreferences mSharedPreferences= mcontext.getSharedPreferences("mpcare_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	
	
	public static void setMainMemberId(String memberid,
			Context mcontext) {
		SharedPreferences mSharedPreferences= mcontext.getSharedPreferences("mpcare_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(MAINMEMBERID, memberid);
		editor.commit();
	}

	public static String getMainMemberId(Context mcontext) {
		SharedPreferences mSharedPreferences= mcontext.getSharedPreferences("mpcare_setting", Context.MODE_PRIVATE);
		// A missing entry reads as an empty string rather than null.
		return mSharedPreferences.getString(MAINMEMBERID, "");
	}
	
	
	public static void cleanLocalData(Context context) {
	    SharedPreferences mSharedPreferences = context.getSharedPreferences("mpcare_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removes every key in "mpcare_setting", including the stored main member ID; flags in
		// "xm_app_runcount" are untouched.
		editor.clear();
		editor.commit();
	}

	public static void writeSKeyVaule(Context activity, String key, String vaule) {
		SharedPreferences settings = activity.getSharedPreferences("mpcare_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, vaule);
		editor.commit();
	}

	public static String readSKeyVaule(Context activity, String key) {
		String vaule = "";
		SharedPreferences settings = activity.getSharedPreferences("mpcare_setting", Context.MODE_PRIVATE);
		if(settings == null) {
			return vaule;
		} else {
			// A key that was never written reads as "".
			vaule = settings.getString(key, "");
		}

		return vaule;
	}

	public static void writeKeyVaule(Context activity, String key, boolean vaule) {
		// Flags go to a separate file, so clearing the string settings never resets them.
		SharedPreferences settings = activity.getSharedPreferences("xm_app_runcount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, vaule);
		editor.commit();
	}

	public static boolean readKeyVaule(Context activity, String key) {
		boolean vaule = true;
		SharedPreferences settings = activity.getSharedPreferences("xm_app_runcount", Context.MODE_PRIVATE);
		if(settings !=null) {
			// A key that was never written reads as true, so a flag counts as set until false is
			// stored explicitly.
			vaule = settings.getBoolean(key, true);
		}
		return vaule;
	}

}
