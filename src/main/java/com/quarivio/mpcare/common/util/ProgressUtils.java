/*
 * Keeps one static dialog per kind (about, yes/no, progress, loading) and offers show and close
 * calls that create, reuse or discard it. Each show call first drops a stored dialog that is no
 * longer on screen. It then builds a new one when the slot is empty or isContextRelease reports
 * its context gone, and shows it if it is not yet visible. So a second about or loading call while
 * one is visible leaves the first dialog with its old text and listener, while yes/no calls always
 * replace the stored dialog. Close calls act only on a visible dialog and empty its slot, and the
 * resource-id overloads resolve strings and then delegate to the String versions.
 */
package com.quarivio.mpcare.common.util;

import android.content.Context;
import android.view.View;

import com.quarivio.mpcare.R;
import com.quarivio.mpcare.ui.dialog.AboutDialog;
import com.quarivio.mpcare.ui.dialog.LoadingDialog;
import com.quarivio.mpcare.ui.dialog.ProgressDialog;
import com.quarivio.mpcare.ui.dialog.ReDialog;
import com.quarivio.mpcare.ui.dialog.YesNoDialog;

/**
 * 提示框工具类
 * 
 */
public class ProgressUtils {

	/**
	 * 关于提示框
	 */
	private static ReDialog mAboutDialog = null;

	/**
	 * 是否选择框
	 */
	private static ReDialog mYesNoDialog = null;

	/**
	 * 进度条 提示框
	 */
	private static ProgressDialog mProgressDialog = null;// 手动管理进度提示框

	/**
	 * 加载提示框
	 */
	private static LoadingDialog mLoadingDialog = null;

	/**
	 * 显示提示信息的提示框
	 * 
	 * @param context
	 *            : 上下文路径
	 * @param strTitle
	 *            ：提示框标题
	 * @param strMessage
	 *            ：提示框内容
	 * @param btnOnClickListener
	 *            ：按钮点击监听器
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static void showAboutDialogHasButton(Context context, String strTitle, String strMessage,
			View.OnClickListener btnOnClickListener) {
		// 如果弹出框消失,销毁弹出框
		if (mAboutDialog != null && !mAboutDialog.isShowing()) {
			// A dialog that was hidden, for example by its own button, is discarded here so the
			// next call never re-shows it with stale content.
			mAboutDialog = null;
		}
		// 初始化
		if (mAboutDialog == null || mAboutDialog.isContextRelease()) {
			// Title, message and listener are applied only when a new dialog is built, so a dialog
			// that is already visible keeps its first text and listener.
			mAboutDialog = new AboutDialog(context, strTitle, strMessage, null);
			mAboutDialog.setSingleButtonListener(btnOnClickListener);
		}
		// 弹出对话框
		if (!mAboutDialog.isShowing()) {
			// At this point the slot holds either a freshly built dialog or one that is already
			// showing, so this guard keeps show from being called twice on a visible dialog.
			mAboutDialog.show();
		}
	}

	// 显示提示框带按钮
	public static void showAboutDialogHasButton(Context context, String strTitle, String strMessage, String strBtn,
			View.OnClickListener btnOnClickListener) {
		// 如果弹出框消失,销毁弹出框
		if (mAboutDialog != null && !mAboutDialog.isShowing()) {
			// The reuse rule is the same as in the four-argument variant, and strBtn sets the
			// button label only when a new dialog is created.
			mAboutDialog = null;
		}
		// 初始化，如果对话框为空或context已经释放掉，重新建立对话框
		if (mAboutDialog == null || mAboutDialog.isContextRelease()) {
			mAboutDialog = new AboutDialog(context, strTitle, strMessage, strBtn, null);
			mAboutDialog.setSingleButtonListener(btnOnClickListener);
		}
		// 弹出对话框
		if (!mAboutDialog.isShowing()) {
			mAboutDialog.show();
		}
	}

	/**
	 * 显示提示框带按钮
	 * 
	 * @param context
	 *            ，上下文路径
	 * @param strTitleID
	 *            ，提示标题资源文件ID
	 * @param strMessageID
	 *            ，提示内容资源文件ID
	 * @param btnOnClickListener
	 *            ，按钮点击时间
	 * 
	 */
	public static void showAboutDialogHasButton(Context context, int strTitleID, int strMessageID,
			View.OnClickListener btnOnClickListener) {
		// getString throws Resources.NotFoundException for an unknown id, and it does so before
		// any dialog state has changed.
		String strTitle = context.getResources().getString(strTitleID);
		String strCotnent = context.getResources().getString(strMessageID);
		showAboutDialogHasButton(context, strTitle, strCotnent, btnOnClickListener);
	}

	/**
	 * 显示提示框无按钮<br>
	 * 需另外 调用closeAboutDialog关闭弹出的提示框
	 * 
	 * @param context
	 *            : 上下文路径
	 * @param strTitle
	 *            ：提示框标题
	 * @param strMessage
	 *            ：提示框内容
	 */
	public static void showAboutDialogNoButton(Context context, String strTitle, String strMessage) {
		// 如果弹出框消失,销毁弹出框
		if (mAboutDialog != null && !mAboutDialog.isShowing()) {
			mAboutDialog = null;
		}
		// 初始化
		if (mAboutDialog == null || mAboutDialog.isContextRelease()) {
			mAboutDialog = new AboutDialog(context, strTitle, strMessage, null);
			// Hiding the only button leaves the dialog no way to close itself, so closeAboutDialog
			// must be called. This shares mAboutDialog with the button variants, so a visible
			// dialog with a button stays as it is.
			mAboutDialog.setHideSingleButton();
		}
		// 弹出对话框
		if (!mAboutDialog.isShowing()) {
			mAboutDialog.show();
		}
	}

	/**
	 * 显示提示框无按钮
	 * 
	 * <br>
	 * 需另外 调用closeAboutDialog关闭弹出的提示框
	 * 
	 * @param context
	 *            ，上下文路径
	 * @param strTitleID
	 *            ，提示标题资源文件ID
	 * @param strMessageID
	 *            ，提示内容资源文件ID
	 * 
	 */
	public static void showAboutDialogNoButton(Context context, int strTitleID, int strMessageID) {
		String strTitle = context.getResources().getString(strTitleID);
		String strCotnent = context.getResources().getString(strMessageID);
		showAboutDialogNoButton(context, strTitle, strCotnent);
	}

	/**
	 * 显示是与否的选择框
	 * 
	 * @param context
	 *            : 上下文路径
	 * @param strTitle
	 *            ：提示框标题
	 * @param strMessage
	 *            ：提示框内容
	 * @param okBtnOnClickListener
	 *            ：确定按钮点击监听器(在按钮中重写onClick方法，并必需 关闭对话框)
	 * @param cancelOnClickListener
	 *            ：取消按钮点击监听器 (在按钮中重写onClick方法，并必需 关闭对话框)
	 */
	@SuppressWarnings("deprecation")
	public static void showYesNoDialog(Context context, String strTitle, String strMessage,
			View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener) {
		// 如果弹出框消失,销毁弹出框
		if (mYesNoDialog != null && !mYesNoDialog.isShowing()) {
			// Both branches leave the slot null, dismissing a visible dialog first. So the
			// creation step below always runs, and every call shows the latest text and listeners.
			mYesNoDialog = null;
		} else {// 不管对话框是否已经前台显示，都需要销毁，新的数据需要重新加载弹出框
			if (mYesNoDialog != null)
				mYesNoDialog.dismiss();
			mYesNoDialog = null;
		}
		// 初始化
		if (mYesNoDialog == null || mYesNoDialog.isContextRelease()) {
			// The last argument is fixed to true here, and the custom-button variant passes its
			// isBackKey in the same position. Per the doc, the listeners must close the dialog
			// themselves.
			mYesNoDialog = new YesNoDialog(context, strTitle, strMessage, null, true);
			mYesNoDialog.setLeftBtnListener(okBtnOnClickListener);
			mYesNoDialog.setRightBtnListener(cancelOnClickListener);
		}
		// 弹出对话框
		if (!mYesNoDialog.isShowing()) {
			mYesNoDialog.show();
		}
	}

	/**
	 * 显示是与否的选择框
	 * 
	 * @param context
	 *            ，上下文路径
	 * @param strTitleID
	 *            ，提示标题资源文件ID
	 * @param strMessageID
	 *            ，提示内容资源文件ID
	 * @param okBtnOnClickListener
	 *            ：确定按钮点击监听器(在按钮中重写onClick方法，并必需 关闭对话框)
	 * @param cancelOnClickListener
	 *            ：取消按钮点击监听器 (在按钮中重写onClick方法，并必需 关闭对话框)
	 * 
	 */
	public static void showYesNoDialog(Context context, int strTitleID, int strMessageID,
			View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener) {
		String strTitle = context.getResources().getString(strTitleID);
		String strCotnent = context.getResources().getString(strMessageID);
		showYesNoDialog(context, strTitle, strCotnent, okBtnOnClickListener, cancelOnClickListener);
	}

	/**
	 * 显示是与否的选择框（自定义按钮和可否使用返回键设定）
	 * 
	 * @param context
	 *            : 上下文路径
	 * @param strTitle
	 *            ：提示框标题
	 * @param strMessage
	 *            ：提示框内容
	 * @param okBtnTxt
	 *            ：确定按钮显示的内容
	 * @param cancelBtnTxt
	 *            ：取消按钮显示的内容
	 * @param okBtnOnClickListener
	 *            ：确定按钮点击监听器(在按钮中重写onClick方法，并必需 关闭对话框)
	 * @param cancelOnClickListener
	 *            ：取消按钮点击监听器 (在按钮中重写onClick方法，并必需 关闭对话框)
	 * @param isBackKey
	 *            ：是否可以使用返回键取消对话框
	 */
	public static void showYesNoDialogCustomBtn(Context context, String strTitle, String strMessage, String okBtnTxt,
			String cancelBtnTxt, View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener,
			boolean isBackKey) {
		// 如果弹出框消失,销毁弹出框
		if (mYesNoDialog != null && !mYesNoDialog.isShowing()) {
			// Together with the next check, this leaves the slot null in every case, so a new
			// YesNoDialog is built on each call, just as in showYesNoDialog.
			mYesNoDialog = null;
		}
		// 不管对话框是否已经前台显示，都需要销毁，新的数据需要重新加载弹出框
		if (mYesNoDialog != null && mYesNoDialog.isShowing()) {
			mYesNoDialog.dismiss();
			mYesNoDialog = null;
		}

		// 初始化，如果对话框为空或context已经释放掉，重新建立对话框
		if (mYesNoDialog == null || mYesNoDialog.isContextRelease()) {
			mYesNoDialog = new YesNoDialog(context, strTitle, strMessage, null, isBackKey);
			// Button texts and listeners are applied right after construction and before show, and
			// here that happens on every call.
			mYesNoDialog.setLeftBtnText(okBtnTxt);
			mYesNoDialog.setRightBtnText(cancelBtnTxt);
			mYesNoDialog.setLeftBtnListener(okBtnOnClickListener);
			mYesNoDialog.setRightBtnListener(cancelOnClickListener);
		}

		// 弹出对话框
		if (!mYesNoDialog.isShowing()) {
			mYesNoDialog.show();
		}
	}

	/**
	 * 显示是与否的选择框
	 * 
	 * @param context
	 *            ，上下文路径
	 * @param strTitleID
	 *            ，提示标题资源文件ID
	 * @param strMessageID
	 *            ，提示内容资源文件ID
	 * @param okBtnTxtID
	 *            ，确定按钮显示的资源文件
	 * @param cancelBtnTxtID
	 *            ，取消按钮显示的资源文件
	 * @param okBtnOnClickListener
	 *            ：确定按钮点击监听器(在按钮中重写onClick方法，并必需 关闭对话框)
	 * @param cancelOnClickListener
	 *            ：取消按钮点击监听器 (在按钮中重写onClick方法，并必需 关闭对话框)
	 * 
	 */
	public static void showYesNoDialogCustomBtn(Context context, int strTitleID, int strMessageID, int okBtnTxtID,
			int cancelBtnTxtID, View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener) {
		String strTitle = context.getResources().getString(strTitleID);
		String strCotnent = context.getResources().getString(strMessageID);
		String strLeftBtn = context.getResources().getString(okBtnTxtID);
		String strRightBtn = context.getResources().getString(cancelBtnTxtID);
		// The resource-id variant gives no choice about the back key and always passes true.
		showYesNoDialogCustomBtn(context, strTitle, strCotnent, strLeftBtn, strRightBtn, okBtnOnClickListener,
				cancelOnClickListener, true);// 可以使用back键
	}

	/**
	 * 加载加载动画
	 * 
	 * @param context
	 * @param strMessage
	 */
	public static void showLoadingDialog(Context context, String strMessage) {
		// Uses the same reuse rule as the about dialog, so calling again while it is visible keeps
		// the first message; close it first to change the text.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog = null;
		}
		if (mLoadingDialog == null || mLoadingDialog.isContextRelease()) {
			mLoadingDialog = new LoadingDialog(context, R.layout.dlg_loading, strMessage, null, false);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 加载加载动画
	 * 
	 * @param context
	 */
	public static void showLoadingDialog(Context context) {
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
			mLoadingDialog = null;
		}
		if (mLoadingDialog == null || mLoadingDialog.isContextRelease()) {
			// Same as the overload above, but with a null message.
			mLoadingDialog = new LoadingDialog(context, R.layout.dlg_loading, null, null, false);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 设置提示框中“进度条显示 1”的标题 和 进度百分比(如果可确定进度)
	 * 
	 * @param strMessage
	 *            ：提示内容
	 * @param progress
	 *            ：进度百分比（若提示框 为不确定样式(ProcessBarMode)，则可以设置为0）
	 */
	// 设置进度百分比时，前提是可以确定的进度条
	// 根据正在进度，修改提示框的当前百分比
	public static void setProgressBarDialogNoButtonProgress(String strMessage, int progress) {
		// These setters do nothing unless a progress dialog is stored and currently showing.
		// Values are passed through unchanged, with no range check here.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(strMessage);
			mProgressDialog.setProgress(progress);
		}
	}

	/**
	 * 设置提示框中“进度条显示 2”的进度百分比(如果可确定进度)
	 * 
	 * @param progress
	 *            ：进度百分比（若提示框 为不确定样式(ProcessBarMode)，则可以设置为0）
	 */
	public static void setProgressBarDialogNoButtonSecondaryProgress(int progress) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setSecondaryProgress(progress);
		}
	}

	/**
	 * 水平样式的可确定进度，设置它达到最大值的总增加
	 * 
	 * @param maxValue
	 *            ：的最大值
	 */
	public static void setProgressBarDialogNoButtonMax(int maxValue) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// Like the other progress setters, this is silently ignored when no progress dialog is
			// visible.
			mProgressDialog.setProcessMaxValue(maxValue);
		}
	}

	/**
	 * 关闭带按钮提示框
	 */
	public static void closeAboutDialog() {
		// A stored dialog that is already hidden is not touched here, and the next show call
		// discards it.
		if (mAboutDialog != null && mAboutDialog.isShowing()) {
			mAboutDialog.dismiss();
			mAboutDialog = null;
		}
	}

	/**
	 * 关闭是否选择框
	 */
	public static void closeYesNoDialog() {
		if (mYesNoDialog != null && mYesNoDialog.isShowing()) {
			// The yes/no dialog is closed through onClose rather than dismiss, and then its slot
			// is emptied.
			mYesNoDialog.onClose();
			mYesNoDialog = null;
		}
	}

	/**
	 * 关闭进度条对话框
	 */
	public static void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 关闭加载对话框
	 */
	public static void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

}
