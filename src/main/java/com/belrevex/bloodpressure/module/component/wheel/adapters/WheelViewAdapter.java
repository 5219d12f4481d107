package com.belrevex.bloodpressure.module.component.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * 获取当前 adapter 中的项目数
	 * 
	 * @return 条目数量
	 */
	public int getItemsCount();

	/**
	 * 获取特定位置上的 TEXT 或者 图片
	 * 
	 * @param index
	 *            要获取的条目位置
	 * @param convertView
	 *            convert view 条目views 可以被重复使用
	 * @param parent
	 *            parent view 父容器
	 * @return 指定位置上的 条目 item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取 空条目 item View. 用于 wheel 的 填充, 在 wheel items 不可用时调用
	 * 
	 * @param convertView
	 *            convert view item view可以被重复使用
	 * @param parent
	 *            parent view 父容器
	 * @return 条目 item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

}
