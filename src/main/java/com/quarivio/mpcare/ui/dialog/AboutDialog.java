/*
 * Single-button dialog showing a title and message over the dlg_about layout or a caller-supplied
 * view. The ReDialog constructor calls the init override here, which finds the title and message
 * views, so the constructors can set text right after super. Pressing the button or the layout
 * around it closes the dialog through onClick.
 */
package com.quarivio.mpcare.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarivio.mpcare.R;

/**
 * 功能描述：产品介绍的类
 *
 */
public class AboutDialog extends ReDialog {

	/**
	 * These fields must stay without initializers: init assigns them during the superclass
	 * constructor, and an initializer would run afterwards and reset them to null.
	 */
	TextView messageTextView;
	TextView titleTextView;

	/**
	 * (About Dialog的构造方法)
	 */
	public AboutDialog(Context context, int title, int message, View DialogView) {
		super(context, R.layout.dlg_about, null, DialogView,
				DialogButtonsStyle.SINGLE_BUTTON);
		setTitle(context.getResources().getString(title));
		setMessage(context.getResources().getString(message));

	}

	public AboutDialog(Context context, String title, String message,
			View DialogView) {
		super(context, R.layout.dlg_about, null, DialogView,
				DialogButtonsStyle.SINGLE_BUTTON);
		setTitle(title);
		setMessage(message);

	}

	public AboutDialog(Context context, String title, String message,
			String strBtn, View DialogView) {
		super(context, R.layout.dlg_about, null, DialogView,
				DialogButtonsStyle.SINGLE_BUTTON);
		setTitle(title);
		setMessage(message);
		setSingleBtnText(strBtn);

	}

	@Override
	protected int getDialogId() {
		return 0;
	}

	@Override
	protected void closeDialog() {
		// With an owner activity the close goes through the dialog's back handling; otherwise the
		// dialog is dismissed directly.
		if (getOwnerActivity() != null) {
			super.onBackPressed();
		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		closeDialog();
	}

	/**
	 * (获取提示信息)
	 */
	public String getMessage() {
		return this.messageTextView.getText().toString();
	}

	/**
	 * (设定显示信息。)
	 * 
	 * @param message
	 *            提示信息
	 */
	public void setMessage(String message) {
		messageTextView.setText(message);

	}

	/**
	 * 获取提示标题
	 */
	public String getTitle() {
		return this.titleTextView.getText().toString();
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

		setSingleButtonListener(this);
	}

	/**
	 * (设定显示标题。)
	 * 
	 * @param title
	 *            提示标题
	 */
	public void setTitle(String title) {
		// A null or empty title hides the title view so it takes no space.
		if (title == null || "".equals(title)) {
			titleTextView.setText("");
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClose() {
		closeDialog();
	}

}
