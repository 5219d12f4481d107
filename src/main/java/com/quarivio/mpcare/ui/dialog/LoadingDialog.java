/*
 * Loading dialog with a spinner and optional message, built in the LOADING style, the only one
 * ReDialog leaves cancelable. init, called from the ReDialog constructor, finds the message view
 * and progress bar. show makes the spinner visible, and onClose hides it before closing.
 */
package com.quarivio.mpcare.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.mpcare.R;
import com.quarivio.mpcare.common.util.StringUtils;

/**
 * 功能描述：加载中Dialog的类
 */
public class LoadingDialog extends ReDialog {

	ProgressBar mProgressBar;
	TextView messageTextView;

	/**
	 * (LoadingDialog的构造方法)
	 */
	public LoadingDialog(Context context, int progressbarlayout, String message,
						 View DialogView, boolean isBackKey) {
		super(context, progressbarlayout, null, DialogView,
				DialogButtonsStyle.LOADING);
		// A null or empty message leaves the layout's own text in place, since init has already
		// made the message view visible.
		if (StringUtils.isNotEmpty(message)) {
			setMessage(message);
		}
	}

	private boolean mIsMonitorBackKey = true;

	@Override
	protected int getDialogId() {
		return 0;
	}

	@Override
	protected void closeDialog() {
		if (getOwnerActivity() != null) {
			// Calls ReDialog's back handling directly, skipping the override below; the LOADING
			// style left the dialog cancelable, so this cancels it.
			super.onBackPressed();
		} else {
			dismiss();
		}
	}

	@Override
	public void onClose() {
		mProgressBar.setVisibility(View.GONE);
		closeDialog();
	}

	/**
	 * (获取提示信息)
	 */
	public String getMessage() {
		return this.messageTextView.getText().toString();
	}

	public void setHideMessage() {
		messageTextView.setVisibility(View.GONE);
	}

	/**
	 * (设定显示信息。)
	 * 
	 * @param message
	 *            提示信息
	 */
	public void setMessage(String message) {
		if (message == null || "".equals(message)) {
			messageTextView.setText("");
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setText(message);
			messageTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * (显示提示对话框)
	 */
	@Override
	public void show() {
		// Any exception while showing is printed and swallowed, so callers never see it.
		try {
			mProgressBar.setVisibility(View.VISIBLE);
			super.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init(DialogButtonsStyle style) {
		super.init(style);
		getWindow().setGravity(Gravity.CENTER);

		messageTextView = (TextView) mDialogView.findViewById(R.id.about_text);
		messageTextView.setVisibility(View.VISIBLE);

		mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.init_spinny);

	}

	/*
	 * 按后退键时关闭
	 */
	@Override
	public void onBackPressed() {
		// mIsMonitorBackKey is set only at its declaration, so back always dismisses here.
		if (mIsMonitorBackKey) {
			dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
