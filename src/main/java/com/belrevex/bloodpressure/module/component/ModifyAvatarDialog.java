/*
 * Abstract dialog for changing an avatar. onCreate inflates dialog_modify_avatar and sends all
 * three buttons to one onClick, which dispatches by view id to the take-photo, choose-photo or
 * cancel hook. Neither photo hook dismisses the dialog, so subclasses decide when to close it.
 */
package com.belrevex.bloodpressure.module.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belrevex.bloodpressure.R;

/**
 * 修改头像对话框：拍照、从相册选择、取消。拍照和选择由调用者实现。
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	public ModifyAvatarDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_avatar);
		findViewById(R.id.avatar_take_photo).setOnClickListener(this);
		findViewById(R.id.avatar_choose_photo).setOnClickListener(this);
		findViewById(R.id.avatar_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through with no action.
		switch (v.getId()) {
		case R.id.avatar_take_photo:
			doTakePhoto();
			break;
		case R.id.avatar_choose_photo:
			doChoosePhoto();
			break;
		case R.id.avatar_cancel:
			doCancel();
			break;
		}
	}

	/** 拍照 */
	public abstract void doTakePhoto();

	/** 从相册选择 */
	public abstract void doChoosePhoto();

	/** 取消：关闭对话框 */
	protected void doCancel() {
		dismiss();
	}
}
