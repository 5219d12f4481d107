/*
 * Finds the title bar view on the first onStart and hands it once to the subclass's initTitleBar.
 */
package com.quarivio.mpcare.ui.activity.base;

import com.quarivio.mpcare.R;
import com.quarivio.mpcare.ui.view.TitleBar;

/**
 * 功能描述：带"标头"的activity基类
 */
public abstract class BaseTitleActivity extends BaseActivity {

	protected TitleBar mTitleBar;

	/**
	 * (初始化导航栏)
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart repeats on each return to the foreground, so the null check keeps initTitleBar
		// to one call.
		if (mTitleBar == null) {
			mTitleBar = (TitleBar) findViewById(R.id.titlebar); 
			// 初始化导航栏
			initTitleBar(mTitleBar);
		}
	}

	/**
	 * (获取title bar)
	 * 
	 * @return title bar
	 */
	protected TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * (设置导航栏标题)
	 * 
	 * @param titleBar
	 *            : 标头
	 */
	protected abstract void initTitleBar(TitleBar titleBar);
}
