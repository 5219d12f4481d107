package com.belrevex.bloodpressure.module.component.wheel;

/**
 * 监听wheel view是否进行了滚动 的监听器
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 开始滚动 回调方法
	 * 
	 * @param wheel
	 *            滚动了的wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 停止滚动 回调方法
	 * 
	 * @param wheel
	 *            停止滚动的wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
