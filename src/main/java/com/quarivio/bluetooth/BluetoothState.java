/*
 * Shared constants for the Bluetooth layer: UI connection-state codes, broadcast action strings, a
 * key name for the last MAC address, a fixed UUID, and one mutable static flag that picks classic
 * or BLE handling.
 */
package com.quarivio.bluetooth;

import java.util.UUID;

public class BluetoothState {
	   public static final boolean BLUETOOTH_DEVICES_VERSION = true;	//设置设备是否返回版本信息
	   public static final String LAST_BLUETOOTH_MAC_ADDRESS = "last_bluetooth_mac_address_new";		//蓝牙MAC地址
	   
	  //蓝牙连接时的状态
	   public static final int UI_BT_CONNECT_STARTING = 0;
	   public static final int UI_BT_CONNECT_SUCCESS = 1;
	   public static final int UI_BT_CONNECT_FAILE = 2;
	   public static final int UI_BT_CONNECT_LOST = 3;
	   public static final int UI_BT_SEARCH_FINSHED = 4;	   //蓝牙扫描结束
	   
	   //发送搜索到的周边设备信息数据的广播
	   public static final String UI_SEARCH_DEVICES_MESSAGE = "com.health.littlecloud.bluetoothcheckactivity.message";
	   //绘图界面消息广播
	   public static final String UI_DRAW_MESSAGE = "com.quarivio.healthnew.bluetoothdrawactiviy.message";
	   
	   public static final boolean DEBUG_SWITCH = false;
	   public static final UUID COMM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	   /**
	    * Set this before constructing BluetoothManagerLocal or BluetoothOperationAPI, since they
	    * create only the service that matches its value at that moment.
	    */
	   public static boolean mDevicesIsSupportBle = false;				//设备是否支持BLE
}
