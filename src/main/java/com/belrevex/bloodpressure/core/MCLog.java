/*
 * Forwards info-level messages to Android's Log.i under the given tag.
 */
package com.belrevex.bloodpressure.core;

import android.util.Log;

public class MCLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
