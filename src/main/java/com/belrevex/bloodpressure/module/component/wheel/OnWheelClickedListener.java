package com.belrevex.bloodpressure.module.component.wheel;

/**
 * 判断wheel是否被点击的监听器
 */
public interface OnWheelClickedListener {
	/**
	 * 当一个项目被点击后调用此方法
	 * 
	 * @param wheel
	 *            选中项目的wheel视图
	 * @param itemIndex
	 *            wheel view中选中的项目的index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
