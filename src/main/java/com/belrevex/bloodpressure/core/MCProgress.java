/*
 * Keeps at most one of its progress dialogs on screen through a single static field. Every show
 * overload first dismisses the current dialog, then stores the new one so that a later dismiss can
 * close it.
 */
package com.belrevex.bloodpressure.core;

import android.app.ProgressDialog;
import android.content.Context;

public class MCProgress {
	
	/**
	 * Shared by every caller; null whenever no dialog is showing.
	 */
	static ProgressDialog progressDialog;

	public static void show(String str, Context context) {
		dismiss();
		progressDialog = ProgressDialog.show(context, null, str, true, false);
	}
	
	/**
	 * The int overloads look up the resource id through the given context. Overloads without a
	 * cancelable flag create an indeterminate dialog that the user cannot cancel.
	 */
	public static void show(int str, Context context) {
		dismiss();
		progressDialog = ProgressDialog.show(context, null, context.getString(str), true, false);
	}
	
	public static void show(String str, Context context, boolean cancelable) {
		dismiss();
		progressDialog = ProgressDialog.show(context, null, str, true, cancelable);
	}
	
	public static void show(int str, Context context, boolean cancelable) {
		dismiss();
		progressDialog = ProgressDialog.show(context, null, context.getString(str), true, cancelable);
	}
	
	public static void show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
		dismiss();
		progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
