/*
 * Shows short Toast messages from a string resource or plain text. showOnMainThread posts the same
 * call to the main looper, so background threads can use it.
 */
package com.belrevex.bloodpressure.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MCToast {

	public static void show(int str, Context context) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static void show(String str, Context context) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 可在任意线程调用，提示在主线程显示
	 */
	public static void showOnMainThread(final String str, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(str, context);
			}
		});
	}
}
