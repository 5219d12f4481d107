package com.belrevex.bloodpressure.module.component.wheel;

/**
 * wheel view的适配器
 * 
 */
public interface WheelAdapter {

	/**
	 * 获取 wheel view项目的条数
	 * 
	 * @return wheel view 的项目条数
	 */
	int getItemsCount();

	/**
	 * Retrieves maximum text length 获取text文本的最大长度
	 * 
	 * @return text文本的 maximum length
	 */
	int getMaximumLength();
	
	/**
	 * 获取 指定index索引的项目
	 * @param index 项目的index
	 * @return the wheel项目text or null
	 */
	String getItem(int index);
}
