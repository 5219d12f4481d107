/*
 * Gives the app one entry point to the Bluetooth link. Construction builds a
 * BluetoothManagerLocal, keeps whichever service it created, and registers a receiver for
 * pairing-request broadcasts. Connection methods (scan, connect, device lists, disconnect, unpair)
 * dispatch to that service by the static BLE flag. Measurement and query commands go to the
 * protocol manager singleton, whose frames travel through the manager. Most methods return 1 on
 * success and 0 when the object they need is missing. sendStartCmd also arms the manager's
 * calculation flags, which the manager clears when a result arrives.
 */
package com.quarivio.bluetoothapi;

import android.content.Context;
import android.content.IntentFilter;

import com.quarivio.bluetooth.BluetoothConnectReceiver;
import com.quarivio.bluetooth.BluetoothControlService;
import com.quarivio.bluetooth.BluetoothControlServiceBLE;
import com.quarivio.bluetooth.BluetoothManagerLocal;
import com.quarivio.bluetooth.BluetoothState;
import com.quarivio.mpdetect.sdk.HPProtocalManager;

import java.util.List;

public class BluetoothOperationAPI {
	
	private BluetoothManagerLocal mBluetoothManager = null;						//连接类初始对象
	private BluetoothControlService mBluetoothControlService = null;			//经典蓝牙类初始对象
	private BluetoothControlServiceBLE mBluetoothControlServiceBLE = null;		//BLE类初始对象
	/**
	 * Captured once at construction; every protocol command method returns 0 while it is null.
	 */
	private HPProtocalManager instance = null;
	private BluetoothConnectReceiver mBluetoothConnectReceiver = null;
	private Context mContext;
	
	public BluetoothOperationAPI(Context context,BluetoothStateCallback callback) {
		mContext = context;
		// The two constructors differ only in the OpenFlag given to the manager; this one always
		// enables local processing.
		mBluetoothManager = new BluetoothManagerLocal(context,callback,true);				//获取连接类对象
		instance = HPProtocalManager.getInstance();
		if(mBluetoothManager != null) {
			if (!BluetoothState.mDevicesIsSupportBle) {
				System.out.println("cj---1-->BluetoothOperationAPI----getBTCtorServiceInstance");
				mBluetoothControlService = mBluetoothManager.getBTCtorServiceInstance();
			}else {
				mBluetoothControlServiceBLE =  mBluetoothManager.getBTCtorServiceBleInstance();
			}
		}
		mBluetoothConnectReceiver = new BluetoothConnectReceiver(context);
		IntentFilter filter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
		// Registered here; toDisconnected unregisters it and nulls the field, and connection
		// registers a fresh one in that case.
		context.registerReceiver(mBluetoothConnectReceiver, filter);
	}
	public BluetoothOperationAPI(Context context,BluetoothStateCallback callback,boolean OpenFlag) {
		mContext = context;
		mBluetoothManager = new BluetoothManagerLocal(context,callback,OpenFlag);				//获取连接类对象
		instance = HPProtocalManager.getInstance();
		if(mBluetoothManager != null) {
			if (!BluetoothState.mDevicesIsSupportBle) {
				System.out.println("cj---1-->BluetoothOperationAPI----getBTCtorServiceInstance");
				mBluetoothControlService = mBluetoothManager.getBTCtorServiceInstance();
			}else {
				mBluetoothControlServiceBLE =  mBluetoothManager.getBTCtorServiceBleInstance();
			}
		}
		mBluetoothConnectReceiver = new BluetoothConnectReceiver(context);
		IntentFilter filter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
		context.registerReceiver(mBluetoothConnectReceiver, filter);
	}
	
	public void setBluetoothStateCallback(BluetoothStateCallback callback) {
		if (!BluetoothState.mDevicesIsSupportBle) {	//设备不支持BLE
			System.out.println("cj---1-->BluetoothOperationAPI----setBluetoothStateCallback");
			// There is no null check here, so the service for the current mode must exist; the
			// same holds for getBluetoothStateCallback.
			mBluetoothControlService.setBluetoothStateCallback(callback);
		}else {
			System.out.println("cj---2-->BluetoothOperationAPI----setBluetoothStateCallback");
			mBluetoothControlServiceBLE.setBluetoothStateCallback(callback);
		}
	}
	
	public BluetoothStateCallback getBluetoothStateCallback() {
		if (!BluetoothState.mDevicesIsSupportBle) {	//设备不支持BLE
			return mBluetoothControlService.getBluetoothStateCallback();
		}else {
			return mBluetoothControlServiceBLE.getBluetoothStateCallback();
		}
	}
	
	/**
	 * Returns 1 once discovery has been started, and 0 if the service for the current mode is
	 * missing.
	 */
	public int scanBTDevice() {
		if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
			if( mBluetoothControlService != null ) {
				mBluetoothControlService.doBTDiscovery();	//扫描周边设备信息得到新对象列表
			}else {
				return 0;
			}
		}else {
			if(mBluetoothControlServiceBLE != null) {
				mBluetoothControlServiceBLE.doBTDiscovery();	//扫描周边设备信息得到新对象列表
			}else {
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * Return codes: 0 for a null address or missing service, -1 when checkBluetoothAddress rejects
	 * the address, 1 when the connect was started.
	 */
	public int connection(String str_macAdrr) {
		// Re-registers the pairing receiver if an earlier toDisconnected removed it, so
		// reconnecting after a disconnect still handles pairing requests.
		if( mBluetoothConnectReceiver == null )
		{
			mBluetoothConnectReceiver = new BluetoothConnectReceiver(mContext);
			IntentFilter filter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
			mContext.registerReceiver(mBluetoothConnectReceiver, filter);
		}
		if (!BluetoothState.mDevicesIsSupportBle) {	//设备不支持BLE
			if( mBluetoothControlService != null && str_macAdrr != null) {
				if(mBluetoothControlService.checkBluetoothAddress(str_macAdrr))	{					//判断蓝牙是否有效且开启
					mBluetoothControlService.toConnected(str_macAdrr);							//连接绑定的MAC地址对应设备
				}else {
					return -1;
				}
			}else {
				return 0;
			}
		}else {
			if(mBluetoothControlServiceBLE != null && str_macAdrr != null) {
				if(mBluetoothControlServiceBLE.checkBluetoothAddress(str_macAdrr)) {				//判断蓝牙是否有效且开启
					mBluetoothControlServiceBLE.toConnected(str_macAdrr);							//连接绑定的MAC地址对应设备
				}else {
					return -1;
				}
			}else {
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * Returns null, not an empty array, when the service for the current mode is missing;
	 * otherwise the service's list is copied into a new array of the same size.
	 */
	public String[] getAlreadyPairedDevices() {
		String[] arr = null;
		if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
			if(mBluetoothControlService != null) {
				List<String> list_string =  mBluetoothControlService.getAlreadyPairedDevices();
				arr = new String[list_string.size()];
				list_string.toArray(arr);
			}
		}else {
			if(mBluetoothControlServiceBLE != null) {
				List<String> list_string =  mBluetoothControlServiceBLE.getAlreadyPairedDevices();
				arr = new String[list_string.size()];
				list_string.toArray(arr);
			}
		}
		return arr;
	}
	
	/**
	 * Follows the same null-versus-array rule as getAlreadyPairedDevices.
	 */
	public String[] getNewSearchDevices() {
		String[] arr_newsearch = null;
		if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
			if(mBluetoothControlService != null) {
				List<String> list_string =  mBluetoothControlService.getNewSearchDevices();
				arr_newsearch = new String[list_string.size()];
				list_string.toArray(arr_newsearch);
			}
		}else {
			if(mBluetoothControlServiceBLE != null) {
				List<String> list_string =  mBluetoothControlServiceBLE.getNewSearchDevices();
				arr_newsearch = new String[list_string.size()];
				list_string.toArray(arr_newsearch);
			}
		}
		return arr_newsearch;
	}
	
	public int toDisconnected() {
		// Nulling the field after unregistering keeps a second call from unregistering again,
		// which Android rejects with IllegalArgumentException.
		if( mBluetoothConnectReceiver != null )
		{
			mContext.unregisterReceiver(mBluetoothConnectReceiver);
			mBluetoothConnectReceiver = null;
		}
		if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
			if(mBluetoothControlService != null) {
				System.out.println("cj-------------------BluetoothOperationAPI------toDisconnected");
				mBluetoothControlService.toDisconnected();		
			}else {
				return 0;
			}
		}else {
			if(mBluetoothControlServiceBLE != null) {
				System.out.println("cj-------------------BluetoothOperationAPI---ble---toDisconnected");
				mBluetoothControlServiceBLE.toDisconnected();		
			}else {
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * Passes through the service's value; when no service exists it returns 0, which callers
	 * cannot tell apart from a service result of 0.
	 */
	public int isConnected(String macAdrr) {
		int ret = 0;
		if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
			if(mBluetoothControlService != null) {
				ret = mBluetoothControlService.isConnected(macAdrr);
			}
		}else {
			if(mBluetoothControlServiceBLE != null) {
				ret = mBluetoothControlServiceBLE.isConnected(macAdrr);
			}
		}
		return ret;
	}
	/**
	 * Returns false when no service exists for the current mode.
	 */
	public boolean unPair(String macAddr) {
		boolean ret = false;
		if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
			if(mBluetoothControlService != null) {
				ret = mBluetoothControlService.unPair(macAddr);
			}
		}else {
			if(mBluetoothControlServiceBLE != null) {
				ret = mBluetoothControlServiceBLE.unPair(macAddr);
			}
		}
		return ret;
	}
	
	/**
	 * Returns 0 only when the protocol manager is missing; the measure command is sent first, and
	 * after that the manager's flags are set in classic mode.
	 */
	public int sendStartCmd(int cmd,int pressure) {
		if(instance != null) {
			System.out.println("cj-------------------BluetoothOperationAPI------sendStartCmd，cmd=" + cmd);
			instance.startMeasure(cmd, pressure);
			if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
				// Commands 0 and 2 arm phone-side calculation. isTestBP is always set, but
				// isOpenBPCalculate only if the stored version is already 3. For example, an
				// unknown-version device gets isTestBP true and isOpenBPCalculate false; if a
				// version event later reports 3, DataProcess enables calculation then.
				if(cmd == 0 || cmd == 2) {
					//开启血压计算
					mBluetoothManager.isTestBP = true;
					if(mBluetoothControlService.getDeviceVersion()==3) {
						mBluetoothManager.isOpenBPCalculate = true;
						//重置血压计算
						HPProtocalManager.getInstance().resetBPCalculate();
					}else {
						mBluetoothManager.isOpenBPCalculate = false;
					}
				}else {
					//关闭本地血压计算处理
					mBluetoothManager.isTestBP = false;
					mBluetoothManager.isOpenBPCalculate = false;
				}
			}
		}else {
			return 0;
		}
		return 1;
	}
	
	/**
	 * Unlike sendStartCmd, stopping leaves the manager's flags untouched; DataProcess clears them
	 * when a result event arrives.
	 */
	public int sendStopCmd(int cmd) {
		if(instance != null) {
			System.out.println("cj-------------------BluetoothOperationAPI------sendStopCmd，cmd=" + cmd);
			instance.stopMeasure(cmd);
		}else {
			return 0;
		}
		return 1;
	}

	/**
	 * This and the following command methods only forward to the protocol manager, returning 1
	 * when it exists and 0 otherwise.
	 */
	public int retrieveDeviceStatus(int cmd) {
		if(instance != null) {
			instance.retrieveStatus(cmd);
		}else {
			return 0;
		}
		return 1;
	}
	public int retrievePowerVoltage() {
		if(instance != null) {
			instance.retrievePowerVoltage();
		}else {
			return 0;
		}
		return 1;
	}
	public int testConnectingDevice() {
		if(instance != null) {
			instance.testConnectingDevice();
		}else {
			return 0;
		}
		return 1;
	}
	public int testConnectingBOS() {
		if(instance != null) {
			instance.testConnectingBOS();
		}else {
			return 0;
		}
		return 1;
	}
	public int testStaticPressure() {
		if(instance != null) {
			instance.testStaticPressure();
		}else {
			return 0;
		}
		return 1;
	}
	public int resetJudgeWave(int time) {
		if(instance != null) {
			instance.resetJudgeWave(time);
		}else {
			return 0;
		}
		return 1;
	}
	public int realLoadingRawData(short[] buf,int length) {
		if(instance != null) {
			instance.realLoadingRawData(buf,length);
		}else {
			return 0;
		}
		return 1;
	}
	
	/**
	* @说明: 发送预捕获命令
	*/
	public int pulsePrelum() {
		if(instance != null) {
			instance.pulsePrelum();
		}else {
			return 0;
		}
		return 1;
	}
	
	/**
	* @说明: 获取设备版本
	*<p>特殊说明，此接口目前只是针对经典蓝牙类，BLE时返回0<p>
	*/
	public int getDeviceVersion() {
		// Returns the code DataProcess stored when it handled an event 6 in classic mode (1, 2, 3
		// or 0); BLE mode always gives 0.
		if (!BluetoothState.mDevicesIsSupportBle) {	//不支持BLE
			return mBluetoothControlService.getDeviceVersion();
		}
		return 0;
	}
	
	public int retrieveDeviceVersion() {
		if(instance != null) {
			System.out.println("cj-------------------BluetoothOperationAPI------retrieveDeviceVersion");
			instance.retrieveDeviceVersion();
		}else {
			return 0;
		}
		return 1;
	}
	
	
}
