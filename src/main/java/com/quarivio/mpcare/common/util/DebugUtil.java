/*
 * Holds two static switches. printInfo writes at error level only after setDebug(true), because
 * isdebug starts false. The second flag starts true and is only stored and read through its getter
 * and setter.
 */
package com.quarivio.mpcare.common.util;

import android.util.Log;

public class DebugUtil {
	private static boolean isdebug = false;
	private static boolean isshowauth = true;
	
	public static void printInfo(String info){
		if(isdebug){
			Log.e("Dvn Debug",info);
		}
	}
	
	public static void printInfo(String tag, String info){
		if(isdebug){
			Log.e(tag,info);
		}
	}
	
	public static void setDebug(boolean isd){
		isdebug = isd;
	}
	
	public static boolean getShowAuthActivity(){
		return isshowauth;
	}
	
	public static void setShowAuthActivity(boolean s){
		isshowauth = s;
	}
	
}
