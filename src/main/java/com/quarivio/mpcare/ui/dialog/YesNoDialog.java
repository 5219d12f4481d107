/*
 * Builds a centered confirmation dialog on the dlg_yes_no layout through ReDialog. The dialog has
 * a title, an optional message, a scrollable area for extra views, and one or two buttons. The
 * constructors hand the layout and button style to ReDialog, and init, overridden here, looks up
 * the title, message and content views. The setters then write into those views, so the lookups
 * must be done before any setter runs. Clicks, onClose and, when enabled, the back key all go
 * through closeDialog, which dismisses.
 */
package com.quarivio.mpcare.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivio.mpcare.R;

public class YesNoDialog extends ReDialog {

	TextView			titleTextView;

	TextView			messageTextView;

	LinearLayout		mLinearLayout;

	/**
	 * When false, back presses are swallowed entirely; when true they close the dialog.
	 */
	private boolean		mIsMonitorBackKey	= false; 

	/**
	 * Only this constructor uses the single-button style; title and message are read from resource
	 * ids.
	 */
	public YesNoDialog(Context context, int titleResId,	int messageResId, View DialogView, boolean isBackKey) {
		super(context, R.layout.dlg_yes_no, null, DialogView, DialogButtonsStyle.SINGLE_BUTTON);
		this.setTitle(context.getResources().getString(titleResId));
		this.setMessage(context.getResources().getString(messageResId));
		mIsMonitorBackKey = isBackKey;
	}

	public YesNoDialog(Context context, int titleResId, View DialogView, boolean isBackKey) {
		super(context, R.layout.dlg_yes_no, null, DialogView, DialogButtonsStyle.TWO_BUTTONS);
		this.setTitle(context.getResources().getString(titleResId));
		// No message is given, so the message view is removed from layout (GONE) rather than left
		// blank and taking space.
		this.setMessageVisibility(View.GONE);
		mIsMonitorBackKey = isBackKey;
	}
	
	public YesNoDialog(Context context, String title, View DialogView, boolean isBackKey) {
		super(context, R.layout.dlg_yes_no, null, DialogView, DialogButtonsStyle.TWO_BUTTONS);
		this.setTitle(title);
		this.setMessageVisibility(View.GONE);
		mIsMonitorBackKey = isBackKey;
	}

	public YesNoDialog(Context context, String title, String message, View DialogView, boolean isBackKey) {
		super(context, R.layout.dlg_yes_no, null, DialogView, DialogButtonsStyle.TWO_BUTTONS);
		this.setTitle(title);
		this.setMessage(message);
		// The left (negative) button starts with a null listener; callers attach one later with
		// setNegativeButtonListener.
		this.setNegativeButtonListener(null);
		mIsMonitorBackKey = isBackKey;
	}
	
	/**
	 * The right button's text id comes before the left one's in the parameter list.
	 */
	public YesNoDialog(		Context context,	String title,	String message,	int rightTextResId,	
			int leftTextResId,	View DialogView,	boolean isBackKey	) {
		this(context, title, message, DialogView, isBackKey);
		this.setLeftBtnText(leftTextResId);
		this.setRightBtnText(rightTextResId);
	}

	/**
	 * Dismissed directly, with or without an owner activity: Dialog's own back handling would do
	 * nothing on this non-cancelable dialog.
	 */
	@Override
	protected void closeDialog() {
		if(getOwnerActivity()!=null) {
			dismiss();
		} else {
			dismiss();
		}
	}

	@Override
	protected int getDialogId() {
		// The same id, 1, is returned for every instance.
		return 1;
	}

	@Override
	public void onClick(View v) {
		// Every click routed to this dialog closes it, whichever view was clicked.
		closeDialog();
	}

	public String getMessage() {
		return messageTextView.getText().toString();
	}

	public String getTitle() {
		return titleTextView.getText().toString();
	}

	@Override
	protected void init(DialogButtonsStyle buttonsStyle) {
		super.init(buttonsStyle);
		
		this.getWindow().setGravity(Gravity.CENTER);
		// These lookups must have run before setTitle, setMessage, addView or any other setter
		// touches the views.
		this.titleTextView 	= (TextView) mDialogView.findViewById(R.id.yes_no_title);
		this.messageTextView 	= (TextView) mDialogView.findViewById(R.id.yes_no_text);
		this.mLinearLayout = (LinearLayout) mDialogView.findViewById(R.id.scroll_content_layout);
	}

	public void addView(View view, ViewGroup.LayoutParams layoutParams) {
		mLinearLayout.addView(view, layoutParams);
	}

	public void limitTextFieldHeight(int height) {
		// Height is in pixels and is written into the scroll view's existing layout params, so it
		// takes effect at the next layout pass.
		mDialogView.findViewById(R.id.scroll_view).getLayoutParams().height = height;
	}

	public void setButtonsIconSpace(int leftIconSpace, int rightIconSpace) {
		// Each value is the pixel gap between that button's compound drawable and its text.
		mLeftBtn.setCompoundDrawablePadding(leftIconSpace);
		mRightBtn.setCompoundDrawablePadding(rightIconSpace);
	}
	
	public void setMessage(String message) {
		this.messageTextView.setText(message);
	}
	
	public void setMessageVisibility(int visibility) {
		this.messageTextView.setVisibility(visibility);
	}
	
	public void setNegativeButtonListener(View.OnClickListener listener) {
		// The left button is the negative one, and the right button is the positive one.
		setLeftBtnListener(listener);
	}
	
	public void setPositiveButtonListener(View.OnClickListener listener) {
		setRightBtnListener(listener);
	}
	
	public void setTextFontSize(float size) {
		// TextView.setTextSize(float) reads the size in sp, as does setTitleFontSize.
		this.messageTextView.setTextSize(size);
	}
	
	public void setTitle(String title) {
		// A null or empty title hides the view with GONE and stores empty text, so getTitle then
		// returns an empty string.
		if(title != null && !"".equals(title)) {
			this.titleTextView.setText(title);
			this.titleTextView.setVisibility(View.VISIBLE);
		} else {
			this.titleTextView.setText("");
			this.titleTextView.setVisibility(View.GONE);
		}
	}

	public void setTitleDrawable(int drawableId) {
		Drawable mIcon = mContext.getResources().getDrawable(drawableId);
		this.titleTextView.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
		// The icon is drawn at its intrinsic size to the left of the title, with a 5 pixel gap.
		this.titleTextView.setCompoundDrawablePadding(5);
	}
	
	public void setTitleFontSize(float size) {
		this.titleTextView.setTextSize(size);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		if(mIsMonitorBackKey) {
			closeDialog();
		}
	}
	
	@Override
	public void onClose() {
		closeDialog();
	}

	/**
	 * Views passed to addView are dropped here and mLinearLayout is nulled, so addView is only
	 * usable before the dialog first stops; a later stop finds it null.
	 */
	@Override
	protected void onStop() {
		if (this.mLinearLayout != null)
			this.mLinearLayout.removeAllViews();
		this.mLinearLayout = null;
		super.onStop();
	}
}
