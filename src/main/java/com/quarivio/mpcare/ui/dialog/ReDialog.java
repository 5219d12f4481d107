/*
 * Base for the app's dialogs: the constructor takes a caller-supplied view or inflates the layout,
 * then calls init, which sets window flags, wires buttons for the chosen style and installs the
 * view as content. closeDialog clears the context, removes the dialog from its owner activity by
 * getDialogId and dismisses. dismiss swallows failures.
 */
package com.quarivio.mpcare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.quarivio.mpcare.R;

/**
 * 功能描述：Dialog基类
 * @DialogButtonsStyle SINGLE_BUTTON 单按钮模式
 *                     TWO_BUTTONS 两个按钮模式
 *                     OTHER 自定义布局
 *                     LOADING 加载中，可取消
 */
public abstract class ReDialog extends Dialog implements View.OnClickListener {
    enum DialogButtonsStyle {
        SINGLE_BUTTON,
        TWO_BUTTONS,
        OTHER,
        LOADING
    }
    protected Bundle mArgs = null;
    protected Context mContext;
    protected View mDialogView = null;
    protected Button mLeftBtn = null;
    protected Button mRightBtn = null;
    private Button mSingleButton;
    private ViewGroup mSingleButtonLayout;
    private View mHorizontal_divider;

    /**
     * @param context  caller
     * @param layoutId Dialog的布局
     * @param args     to use when the Dialog is shown later
     * @param style    single button, double buttons or with return value
     */
    public ReDialog(Context context, int layoutId, Bundle args, View DialogView, DialogButtonsStyle style) {
        super(context, R.style.dvn_dialog);

        this.mContext = context;
        // A supplied view is used as-is and layoutId is ignored; otherwise the layout is inflated
        // with no parent, so its root layout parameters are not applied.
        if (DialogView != null)
            mDialogView = DialogView;
        else if (DialogView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialogView = mLayoutInflater.inflate(layoutId, null);
        }
        setArgs(args);
        // init runs inside the constructor, before subclass field initializers, so subclass
        // overrides see those fields at their defaults.
        init(style);
    }

    protected void closeDialog() {
        // Clearing the context first makes isContextRelease report true from here on.
        mContext = null;
        if (getOwnerActivity() != null) {
            getOwnerActivity().removeDialog(getDialogId());
        }
        dismiss();
    }


    /**
     * 初始化
     */
    protected void init(DialogButtonsStyle style) {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // requestFeature must come before setContentView below, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.NO_GRAVITY | Gravity.TOP);
        // Every style starts non-cancelable, and outside touches never close it; only LOADING
        // turns cancel back on, letting the back key cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        switch (style) {
            case SINGLE_BUTTON:
                initSingleButton(mDialogView);
                break;
            case TWO_BUTTONS:
                initLeftRightButtons(mDialogView);
                break;
            case LOADING:
                setCancelable(true);
                break;
            default:
                break;
        }

        // The content view is installed next, then the window is shifted by 10 dp converted to
        // pixels and truncated: at density 2.75 that gives 27.5, stored as 27 px.
        setContentView(mDialogView);
        // 设置整体位置
        getWindow().getAttributes().y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * View的点击事件
     */
    @Override
    public void onClick(View v) {
        closeDialog();
    }

    /**
     * 初始两个按钮的情况
     *
     * @param view 父级view
     */
    protected void initLeftRightButtons(View view) {
        mLeftBtn = (Button) view.findViewById(R.id.leftBtn);
        mRightBtn = (Button) view.findViewById(R.id.rightBtn);
        // Only the right button gets this dialog as listener; the left one has no listener until
        // setLeftBtnListener is called.
        setRightBtnListener(this);
    }

    /**
     * 初始单个按钮的情况
     *
     * @param view 父级View
     */
    protected void initSingleButton(View view) {
        this.mSingleButton = (Button) view.findViewById(R.id.single_button);
        this.mSingleButtonLayout = (ViewGroup) view.findViewById(R.id.single_button_layout);
        setSingleButtonListener(this);
    }

    /**
     * 设定分配
     *
     * @param args
     */
    public void setArgs(Bundle args) {
        mArgs = args;
    }

    /**
     * The button setters need the matching style: mLeftBtn and mRightBtn are set only for
     * TWO_BUTTONS, and the single button fields only for SINGLE_BUTTON, so other styles leave them
     * null.
     */
    public void setLeftBtnListener(View.OnClickListener listener) {
        this.mLeftBtn.setOnClickListener(listener);
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        this.mRightBtn.setOnClickListener(listener);
    }

    public void setSingleButtonListener(View.OnClickListener listener) {
        this.mSingleButton.setOnClickListener(listener);
        this.mSingleButtonLayout.setOnClickListener(listener);
    }

    
    public abstract void onClose();
    
    protected abstract int getDialogId();


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void setLeftBtnText(int resId) {
        this.mLeftBtn.setText(resId);
    }

    public void setLeftBtnText(String text) {
        this.mLeftBtn.setText(text);
    }

    public void setRightBtnText(int resId) {
        this.mRightBtn.setText(resId);
    }

    public void setRightBtnText(String text) {
        this.mRightBtn.setText(text);
    }

    public void setSingleBtnText(int resId) {
        this.mSingleButton.setText(resId);
    }

    public void setSingleBtnText(String text) {
        this.mSingleButton.setText(text);
    }

    public void setHideSingleButton() {
        if (mHorizontal_divider != null)
            mHorizontal_divider.setVisibility(View.GONE);
        mSingleButtonLayout.setVisibility(View.GONE);
    }

    /**
     * (关闭dialog，忽略关闭时的异常)
     */
    @Override
    public void dismiss() {
        try {
            // Any exception from dismissing is printed and dropped instead of reaching the caller.
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isContextRelease() {
        // True once closeDialog has cleared mContext, or if the Dialog reports no context.
        return this.mContext == null || this.getContext() == null;
    }

}
