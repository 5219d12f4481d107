package com.belrevex.bloodpressure.core;

import android.app.ProgressDialog;
import android.content.Context;

public class MCProgress {
	
	static ProgressDialog show;

	public static void show(String str, Context context) {
		dismiss();
		show = ProgressDialog.show(context, null, str, true, false);
	}
	
	public static void show(int str, Context context) {
		dismiss();
		show = ProgressDialog.show(context, null, context.getString(str), true, false);
	}
	
	public static void show(String str, Context context, boolean cancelable) {
		dismiss();
		show = ProgressDialog.show(context, null, str, true, cancelable);
	}
	
	public static void show(int str, Context context, boolean cancelable) {
		dismiss();
		show = ProgressDialog.show(context, null, context.getString(str), true, cancelable);
	}
	
	public static void show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
		dismiss();
		show = ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void dismiss() {
		if (show != null) {
			show.dismiss();
			show = null;
		}
	}
}
