/*
 * Base activity that plays the forward transition on creation and the return transition when
 * finishing, and turns the back key into finish() so the return transition also plays on back.
 */
package com.quarivio.mpcare.ui.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;

import com.quarivio.mpcare.R;

/**
 * 功能描述：用按back键时，销毁Activity的基类
 */
public abstract class BaseKeybackFinishActivity extends BaseActivity {
	/**
	 * (activity切换时效果)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enterAnimation();
		super.onCreate(savedInstanceState);
	}

	/**
	 * (activity切换时效果)
	 */
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition takes effect only when called right after finish(), so this
		// order must stay.
		exitAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * (activity切换时进入效果)
	 */
	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.a_to_b_of_in, R.anim.a_to_b_of_out);
	}

	/**
	 * (activity切换时退出效果)
	 */
	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.a_back_b_of_in, R.anim.a_back_b_of_out);
	}
}
