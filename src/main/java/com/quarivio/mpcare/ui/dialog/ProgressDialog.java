/*
 * Progress-bar dialog with an optional title and message, built in the single-button style, so the
 * layout must supply the single button views. The ReDialog constructor calls init here before this
 * constructor's body runs, so setTitle and setMessage find their views. Callers then drive the bar
 * through setProcessMaxValue, setProgress and setSecondaryProgress, and onClose hides the bar and
 * dismisses.
 */
package com.quarivio.mpcare.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.mpcare.R;

/**
 * 功能描述：进度条Dialog的类
 */
public class ProgressDialog extends ReDialog {

	ProgressBar mProgressBar;
	TextView messageTextView;
	TextView titleTextView;

	/**
	 * (ProgressDialog的构造方法)
	 */
	public ProgressDialog(Context context, int progressbarlayout, String title, String message,
						  View DialogView, boolean isBackKey) {
		super(context, progressbarlayout, null, DialogView,
				DialogButtonsStyle.SINGLE_BUTTON);
		setTitle(title);
		setMessage(message);
		// The field's false initializer runs after the superclass constructor but before this
		// line, so this assignment is the value that stays.
		mIsMonitorBackKey = isBackKey;
	}

	private boolean mIsMonitorBackKey = false;

	@Override
	protected int getDialogId() {
		return 0;
	}

	@Override
	protected void closeDialog() {
		if (getOwnerActivity() != null) {
			// Closed directly: the back handling would do nothing on this non-cancelable dialog.
			dismiss();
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

	public void setHideTitle() {
		titleTextView.setVisibility(View.GONE);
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
		// A null or empty message hides the message view; any other text shows it.
		if (message == null || "".equals(message)) {
			messageTextView.setText("");
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setText(message);
			messageTextView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取提示标题
	 */
	public String getTitle() {
		return this.titleTextView.getText().toString();
	}

	/**
	 * (显示提示对话框)
	 */
	@Override
	public void show() {
		// The bar is made visible on every show, undoing the hide done by onClose.
		mProgressBar.setVisibility(View.VISIBLE);
		super.show();
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init(DialogButtonsStyle style) {
		super.init(style);
		getWindow().setGravity(Gravity.CENTER);

		titleTextView = (TextView) mDialogView.findViewById(R.id.about_title);
		messageTextView = (TextView) mDialogView.findViewById(R.id.about_text);
		messageTextView.setVisibility(View.VISIBLE);

		mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.init_spinny);
		setSingleButtonListener(this);

	}

	public void setProcessMaxValue(int maxValue) {
		// Progress values are relative to this maximum: with a maximum of 200, setProgress(50)
		// fills a quarter of the bar.
		mProgressBar.setMax(maxValue);
	}

	/**
	 * (设定显示标题。)
	 * 
	 * @param title
	 *            提示标题
	 */
	public void setTitle(String title) {
		if (title == null || "".equals(title)) {
			titleTextView.setText("");
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// When false, back is ignored entirely. The dialog is non-cancelable from init, so back
		// closes it here.
		if (mIsMonitorBackKey)
			closeDialog();
	}

	public void setProgress(int value) {
		mProgressBar.setProgress(value);
	}

	public void setSecondaryProgress(int value) {
		// The secondary level uses the same scale set by setProcessMaxValue.
		mProgressBar.setSecondaryProgress(value);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
