package com.quarivio.bluetoothapi;

import java.util.Map;

/**
 * 说明：本底层封装提供的接口
 */
public interface BluetoothStateCallback {
	
	/**
	 * Callers may match these keys by their literal text, so changing the strings can break those
	 * lookups.
	 */
	public final static String XiaoYun_Device_Name = "DeviceName";
	public final static String XiaoYun_Device_Mac = "DeviceMacAddress";
	
	/**
	 * 底层回调UI信息接口
	 * @param UI_STATE 蓝牙连接时的状态
	 * UI_BT_CONNECT_STARTING = 0;
	 * UI_BT_CONNECT_SUCCESS = 1;
	 * UI_BT_CONNECT_FAILE = 2;
	 * UI_BT_CONNECT_LOST = 3;
	 * UI_BT_SEARCH_FINSHED = 4;
	 * @param UIMessageDataMap 发送的信息存储在map对象中
	 */
	public void btStateCallback(final int UI_STATE,Map<Object,Object> UIMessageDataMap);
	
	/**
	 * 协议事件通知UI回调
	 */
	public void notifyUICallback(int Event, int retVal, byte[] obj);
	

}
