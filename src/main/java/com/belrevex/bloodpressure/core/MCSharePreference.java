/*
 * Wraps Android SharedPreferences as static helpers for storing and reading long, String, int and
 * boolean values and for removing keys. Each call opens a preferences file through
 * MainApplication.Instance(). The plain overloads use the shared file named "properties", while
 * the overloads taking an int id use a separate file per id, so the same key can hold different
 * values for different ids. Writes go through commit, so each put or remove finishes its disk
 * write before it returns its success flag.
 */
package com.belrevex.bloodpressure.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.bloodpressure.MainApplication;

public class MCSharePreference {
	
	/**
	 * Key names that callers pass to the helpers below; they only name entries and carry no value
	 * themselves.
	 */
	public static final String IS_FIRST_LAUNCH_APP = "isFirstLaunchApp";
	
	public static final String ALARM_SWITCH = "alarm_switch";
	public static final String VOICE_SWITCH = "voice_switch";
	
	public static final String TOKEN = "token";
	public static final String USER_ID = "userId";
	/**
	 * Unlike the other keys this one is not final, so it can be reassigned at run time, and every
	 * later read or write then uses the new name.
	 */
	public static String IS_FIRST_SYNC_PERSONAL_SPORT = "isFirstSyncPersonalSport";
	
	// ***************************************************************************************//
	// 存储long类型数据
	// ***************************************************************************************//
	public static Boolean put(String name, long value) {
		// Android returns the same SharedPreferences object for a given file name, so repeating
		// this lookup in every method does not reload the file each time. The file is private to
		// this app.
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		// commit writes synchronously and returns false if the write failed. Called on the main
		// thread, it blocks until the disk write finishes. The result is boxed into a Boolean.
		return preferences.edit().putLong(name, value).commit();
	}
	
	public static Boolean put(int id, String name, long value) {
		// The id is appended to the file name, e.g. id 7 opens "properties7". That file is
		// independent of "properties", so a key written here is not visible to the getters that
		// take no id.
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id, Context.MODE_PRIVATE);
		return preferences.edit().putLong(name, value).commit();
	}

	// ***************************************************************************************//
	// 存储String类型数据
	// ***************************************************************************************//
	public static Boolean put(String name, String value) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return preferences.edit().putString(name, value).commit();
	}

	public static Boolean put(int id, String name, String value) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id,
		Context.MODE_PRIVATE);
		return preferences.edit().putString(name, value).commit();
	}

	// ***************************************************************************************//
	// 存储Int类型数据
	// ***************************************************************************************//
	public static Boolean put(String name, int value) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		// The overload chosen fixes the stored type: put(name, 5) picks this int version and
		// put(name, 5L) picks the long one. The value must then be read with the matching getter,
		// because reading an int entry with getLong throws ClassCastException.
		return preferences.edit().putInt(name, value).commit();
	}

	public static Boolean put(int id, String name, int value) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id, Context.MODE_PRIVATE);
		return preferences.edit().putInt(name, value).commit();
	}

	// ***************************************************************************************//
	// 存储boolean类型数据
	// ***************************************************************************************//
	public static Boolean put(String name, Boolean value) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		// The Boolean parameter is unboxed for putBoolean, so passing null throws
		// NullPointerException instead of storing anything.
		return preferences.edit().putBoolean(name, value).commit();
	}

	public static Boolean put(int id, String name, Boolean value) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id,
		Context.MODE_PRIVATE);
		return preferences.edit().putBoolean(name, value).commit();
	}

	// ***************************************************************************************//
	// 获取存储的long类型数据
	// ***************************************************************************************//
	public static long getLong(String name, long defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		// Returns defaultValue only when the key is absent; a key stored with another type throws
		// ClassCastException instead of returning the default.
		return preferences.getLong(name, defaultValue);
	}
	
	public static long getLong(int id, String name, long defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id, Context.MODE_PRIVATE);
		return preferences.getLong(name, defaultValue);
	}

	// ***************************************************************************************//
	// 获取存储的String类型数据
	// ***************************************************************************************//
	public static String getString(String name, String defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return preferences.getString(name, defaultValue);
	}

	public static String getString(int id, String name, String defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id,
		Context.MODE_PRIVATE);
		return preferences.getString(name, defaultValue);
	}

	// ***************************************************************************************//
	// 获取存储的int类型数据
	// ***************************************************************************************//
	public static int getInt(String name, int defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return preferences.getInt(name, defaultValue);
	}

	public static int getInt(int id, String name, int defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id,
		Context.MODE_PRIVATE);
		return preferences.getInt(name, defaultValue);
	}

	// ***************************************************************************************//
	// 获取存储的boolean类型数据
	// ***************************************************************************************//
	public static boolean getBoolean(String name, boolean defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties", Context.MODE_PRIVATE);
		return preferences.getBoolean(name, defaultValue);
	}

	public static boolean getBoolean(int id, String name, boolean defaultValue) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id,
		Context.MODE_PRIVATE);
		return preferences.getBoolean(name, defaultValue);
	}

	// ***************************************************************************************//
	// 移除对应的存储数据
	// ***************************************************************************************//
	public static boolean remove(String name) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties",
		Context.MODE_PRIVATE);
		// Removing a key that does not exist is not treated as an error here. Afterwards the
		// getters return their default for that key.
		return preferences.edit().remove(name).commit();
	}

	public static boolean remove(int id, String name) {
		SharedPreferences preferences = MainApplication.Instance().getSharedPreferences("properties" + id,
		Context.MODE_PRIVATE);
		// Removes the key only from the per-id file; the same key in the shared "properties" file
		// is left untouched.
		return preferences.edit().remove(name).commit();
	}

	
}
