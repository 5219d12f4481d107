/*
 * Builds a title bar by inflating the titlebar layout into this FrameLayout and looking up a text
 * Button and an ImageButton for each side plus a centre TextView. Every constructor runs init
 * first, so the lookups are done before any setter runs. On each side the text and image setters
 * hide the other control of that pair, so one call decides which kind shows, while the hide, show
 * and enable methods touch a single control without that switch.
 */
package com.quarivio.mpcare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarivio.mpcare.R;

public class TitleBar extends FrameLayout {
	private Button mLeftButton;
	private Button mRightButton;
	private ImageButton mLeftImageButton;
	private ImageButton mRightImageButton;
	private TextView mCenterTextView;
	/**
	 * Drawable resource ID used as the background by setLeftButtonText and setRightButtonText; set
	 * in init to the same title_back drawable that setBackButton uses.
	 */
	private int DEFAULT_BUTTON_BG;

	private Context mContext;

	private View rootView;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		DEFAULT_BUTTON_BG = R.drawable.title_back;
		// With this view as root, inflate attaches the layout's views to the bar and returns the
		// bar itself, so rootView is this view and the background calls on it colour the whole
		// bar.
		rootView = LayoutInflater.from(context).inflate(R.layout.titlebar, this);
		rootView.setBackgroundColor(context.getResources().getColor(R.color.titlebar_bk));

		// These casts depend on the view types declared in the titlebar layout; a mismatch throws
		// ClassCastException during construction.
		mLeftButton = (Button) findViewById(R.id.titlebar_left_btn);
		mRightButton = (Button) findViewById(R.id.titlebar_right_btn);
		mRightImageButton = (ImageButton) findViewById(R.id.titlebar_right_imagebutton);
		mCenterTextView = (TextView) findViewById(R.id.titlebar_center_tv);
		mLeftImageButton = (ImageButton) findViewById(R.id.titlebar_left_imagebutton);

	}

	public void setLeftButtonText(String str, OnClickListener listener) {
		// Gives the left text button the default background and makes it visible.
		setLeftButton(str, DEFAULT_BUTTON_BG, View.VISIBLE, listener);
	}

	public void setRightButtonText(String str, OnClickListener listener) {
		setRightButton(str, DEFAULT_BUTTON_BG, View.VISIBLE, listener);
	}

	/**
	 * 设置左边图标------返回，并设置点击事件
	 * 
	 * @param listener
	 */
	public void setBackButton(OnClickListener listener) {
		setLeftButton(getContext().getString(R.string.back),
				R.drawable.title_back, View.VISIBLE, listener);
	}

	/**
	 * Empty text, so only the background drawable shows; res must be a drawable resource ID.
	 */
	public void setLeftButtonBg(int res, OnClickListener listener) {
		setLeftButton("", res, View.VISIBLE, listener);
	}

	public void setRightButtonBg(int res, OnClickListener listener) {
		setRightButton("", res, View.VISIBLE, listener);
	}

	/**
	 * 设置左边按钮文字，背景，事件
	 * 
	 * @param str
	 *            显示文字
	 * @param res
	 *            背景图片
	 * @param visibility
	 *            是否可见
	 * @param listener
	 */
	public void setLeftButton(String str, int res, int visibility,
			OnClickListener listener) {
		// 第一步：隐藏ImageButton
		mLeftImageButton.setVisibility(View.GONE);
		// 第二步设置Button
		mLeftButton.setText(str);
		mLeftButton.setBackgroundResource(res);
		// visibility is one of View.VISIBLE, INVISIBLE or GONE; the left ImageButton stays GONE
		// whatever is passed here.
		mLeftButton.setVisibility(visibility);
		mLeftButton.setOnClickListener(listener);
	}

	/**
	 * 设置左边按钮图标，背景，事件
	 * 
	 * @param fore
	 * @param bg
	 * @param visibility
	 * @param listener
	 */
	public void setLeftImageButton(int fore, int bg, int visibility,
			OnClickListener listener) {
		// 第一步：隐藏Button
		mLeftButton.setVisibility(View.GONE);
		// fore sets the icon and bg the background, both as resource IDs.
		mLeftImageButton.setImageResource(fore);
		mLeftImageButton.setBackgroundResource(bg);
		mLeftImageButton.setVisibility(visibility);
		mLeftImageButton.setOnClickListener(listener);

	}

	/**
	 * 设置右边按钮文字，背景，事件
	 * 
	 * @param str
	 * @param res
	 * @param visibility
	 * @param listener
	 */
	public void setRightButton(String str, int res, int visibility,
			OnClickListener listener) {
		// 第一步：隐藏ImageButton
		mRightImageButton.setVisibility(View.GONE);
		// 第二步设置Button
		mRightButton.setText(str);
		mRightButton.setBackgroundResource(res);
		mRightButton.setVisibility(visibility);
		mRightButton.setOnClickListener(listener);
	}

	/**
	 * 设置右边边按钮图标，背景，事件
	 * 
	 * @param fore
	 * @param bg
	 * @param visibility
	 * @param listener
	 */
	public void setRightImageButton(int fore, int bg, int visibility,
			OnClickListener listener) {
		// 第一步：隐藏Button
		mRightButton.setVisibility(View.GONE);
		mRightImageButton.setImageResource(fore);
		mRightImageButton.setBackgroundResource(bg);
		mRightImageButton.setVisibility(visibility);
		mRightImageButton.setOnClickListener(listener);

	}

	/**
	 * Hides only the text button; a left ImageButton shown earlier stays visible.
	 */
	public void hideLeftButton() {
		mLeftButton.setVisibility(View.GONE);
	}

	/**
	 * Shows the text button without hiding the left ImageButton, so both can appear at once.
	 */
	public void ShowLeftButton() {
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void hideRightButton() {
		mRightButton.setVisibility(View.GONE);
	}

	public void hideRightImageButton() {
		mRightImageButton.setVisibility(View.GONE);
	}

	public void hideLeftImageButton() {
		mLeftImageButton.setVisibility(View.GONE);
	}

	/**
	 * Changes only the enabled state; visibility and listener stay as set.
	 */
	public void enabledLeftButton(boolean bool) {
		mLeftButton.setEnabled(bool);
	}

	public void enabledRightButton(boolean bool) {
		mRightButton.setEnabled(bool);
	}

	public void enabledRightImageButton(boolean bool) {
		mRightImageButton.setEnabled(bool);
	}

	public void enabledLeftImageButton(boolean bool) {
		mLeftImageButton.setEnabled(bool);
	}

	private void hideCenterViews() {
		mCenterTextView.setVisibility(View.GONE);
	}

	public void setCenterTitle(String text) {
		hideCenterViews();
		// Clears any compound drawables set through getCenterTextView, so the title shows text
		// only.
		mCenterTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		mCenterTextView.setVisibility(View.VISIBLE);
		mCenterTextView.setText(text);
	}

	public void setCenterTextColor(int color) {
		if (mCenterTextView != null)
			mCenterTextView.setTextColor(color);
	}

	/**
	 * Callers get the live TextView, so changes made through it stay until setCenterTitle replaces
	 * the drawables and text.
	 */
	public TextView getCenterTextView() {
		return mCenterTextView;
	}

	/**
	 * 获得右边图标
	 * 
	 * @return
	 */
	public ImageButton getRightImageButton() {
		return mRightImageButton;
	}

	/**
	 * background is a drawable resource ID; it replaces the titlebar_bk colour set in init.
	 */
	public void setMainBackground(int background) {
		if (rootView != null) {
			rootView.setBackgroundResource(background);
		}
	}

	public void setBackgroundTransparent() {
		if (rootView != null) {
			// Colours the whole bar from the null_alpha resource, replacing titlebar_bk or any
			// background set through setMainBackground.
			rootView.setBackgroundColor(getResources().getColor(R.color.null_alpha));
		}
	}

}
