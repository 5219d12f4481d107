/*
 * Connects the protocol manager singleton to a Bluetooth link. It registers itself as both the
 * frame sender and the event listener. It builds either the classic or the BLE service, chosen by
 * the static BLE flag at construction. Outgoing frames go through sendHBData to whichever service
 * exists. Incoming events arrive in onHBNotify; in classic mode they may pass through local
 * blood-pressure handling first, then go to the UI callback held by that service. The caller sets
 * isTestBP and isOpenBPCalculate before a measurement, and DataProcess clears them when a result
 * event arrives.
 */
package com.quarivio.bluetooth;

import android.content.Context;

import com.quarivio.bluetoothapi.BluetoothStateCallback;
import com.quarivio.mpcare.ui.activity.BlueConnectActivity;
import com.quarivio.mpdetect.sdk.HPProtocalManager;
import com.quarivio.mpdetect.sdk.IBlueToothSender;
import com.quarivio.mpdetect.sdk.IHPProtocalListener;

public class BluetoothManagerLocal implements IHPProtocalListener,IBlueToothSender {
	
	private Context gContext = null;
	public BluetoothControlService bluetoothControlService = null;
	public BluetoothControlServiceBLE mBluetoothControlServiceBLE = null;
	public boolean isTestBP = false;
	public boolean isOpenBPCalculate = false;
	/**
	 * When false, classic-mode events skip DataProcess and reach the UI unchanged; the BLE path
	 * never reads this flag.
	 */
	public boolean isOpenFlag = true;	//本地是否处理计算数据后蓝牙回调数据开关
	
	public BluetoothManagerLocal(Context mContext,BluetoothStateCallback callback,boolean OpenFlag) {
		
		gContext = mContext;																							//获取上下文
		isOpenFlag = OpenFlag;
		HPProtocalManager.getInstance().setBluetoothSender(this);														//设置发送接口
		HPProtocalManager.getInstance().registerListener(this);															//设置监听接口
		// Only one of the two service fields is set and the other stays null; every later method
		// picks its branch by this same static flag, so the flag must not change after
		// construction.
		if (!BluetoothState.mDevicesIsSupportBle) {																		//设备不支持BLE方式
			System.out.println("cj---1-->BluetoothManagerLocal----BluetoothControlService--cj----不支持BLE");
			bluetoothControlService = new BluetoothControlService(gContext);											//创建蓝牙连接对象
			bluetoothControlService.setBluetoothStateCallback(callback);												//设置状态回调函数
		}else {																											//设备支持BLE方式
			System.out.println("cj---1-->BluetoothManagerLocal----BluetoothControlServiceBLE--cj----支持BLE");
			mBluetoothControlServiceBLE = new BluetoothControlServiceBLE(gContext);										//创建BLE连接对象
			mBluetoothControlServiceBLE.setBluetoothStateCallback(callback);											//设置状态回调函数
		}
	}
	
	/**
	* 说明：经典蓝牙类或BLE类获取
	*/
	public BluetoothControlService getBTCtorServiceInstance() {
		return bluetoothControlService;
	}
	public BluetoothControlServiceBLE getBTCtorServiceBleInstance() {
		return mBluetoothControlServiceBLE;
	}
	
	/**
	* 说明：HP协议回调-发送接口
	*/
	@Override
	public int sendHBData(byte[] data) {
		// Returns 0 when the frame was handed to a service, and -1 for an empty frame or a missing
		// service.
		return writeCmd(data);
	}

	/**
	* 说明：HP协议回调-监听接口
	*/
	@Override
	public void onHBNotify(int Event, int retVal, byte[] obj) {
		// In classic mode local processing runs first, so the UI callback receives a result frame
		// that may already have been rewritten with phone-side values.
		if(!BluetoothState.mDevicesIsSupportBle) {
			if(isOpenFlag == true)	//本地对数据处理注册标志
			{
				DataProcess(Event, retVal,obj);			//测量计算数据处理
			}
			if(bluetoothControlService!=null && bluetoothControlService.getBluetoothStateCallback()!=null ) {
				bluetoothControlService.getBluetoothStateCallback().notifyUICallback(Event, retVal, obj);	
			}
		}else {
			if(mBluetoothControlServiceBLE!=null && mBluetoothControlServiceBLE.getBluetoothStateCallback()!=null ) {
				mBluetoothControlServiceBLE.getBluetoothStateCallback().notifyUICallback(Event, retVal, obj);	
			}
		}
	}
	
	/**
	* 说明：发送数据
	*/
	private  int writeCmd(byte[] cmd) {
		 // An empty array returns -1 without writing; a null array throws NullPointerException on
		 // this length check.
		 if(cmd.length > 0)	{
			 if(!BluetoothState.mDevicesIsSupportBle) {
				 if( bluetoothControlService != null ){
					 bluetoothControlService.write(cmd);
			    }else{
			    	return -1;
			    }
			 }else{
				if( mBluetoothControlServiceBLE != null ){
					 mBluetoothControlServiceBLE.write(cmd);
			    }else{
			    	return -1;
			    }
			 }
		 }else{
			 return -1;
		 }
		 return 0;
	}     
		
	/*
		* 说明：监听回调UI接口信息
		*/
	private  void  DataProcess(int Event,int retVal, byte[] obj) 
	{
		// Event 6 carries the device version: retVal selects both the baseline passed to the
		// protocol manager and the version code stored on the classic service (1, 2, 3, or 0 for
		// any other value).
		if( Event == 6 )		//设备版本
		{
			BlueConnectActivity.bytesToHexString(obj);
			if(retVal == 513){
				HPProtocalManager.getInstance().setBPBaseline(1365);
				bluetoothControlService.setDeviceVersion(2);
			}
			else if(retVal == 257){
				HPProtocalManager.getInstance().setBPBaseline(1365);
				bluetoothControlService.setDeviceVersion(1);
			}
			else if(retVal == 769) {
				HPProtocalManager.getInstance().setBPBaseline(1785);
				bluetoothControlService.setDeviceVersion(3);
				
				if(isTestBP)
				{
					isOpenBPCalculate = true;
					//重置血压计算
					HPProtocalManager.getInstance().resetBPCalculate();
				}else {
					isOpenBPCalculate = false;
				}
			}
			else {
				HPProtocalManager.getInstance().setBPBaseline(1365);
				bluetoothControlService.setDeviceVersion(0);
			}
			// The baseline set above is a default; an event 28, handled below, overwrites it with
			// its retVal.
			HPProtocalManager.getInstance().retrieveBPBaseline();
		}else if( Event == 28 ){  //血压基准值
			HPProtocalManager.getInstance().setBPBaseline(retVal);
		}
		else if( Event == 2)			//血压测量原始数据
		{
			// Raw samples reach the calculator only while it is enabled and only as exactly
			// 12-byte frames; all others are dropped.
			if(isOpenBPCalculate == true && obj!=null && obj.length == 12) {
				HPProtocalManager.getInstance().pushBPData(obj);
			}
		}else if( Event == 1 )
		{
			//获取血压计算值
			short spBp = BlueConnectActivity.toBytesToShort(obj[1], obj[0]);
			// Each value is read from a byte pair, and the write-back below stores the low byte
			// first at the same positions, matching this read order.
			short dpBp = BlueConnectActivity.toBytesToShort(obj[3], obj[2]);
			System.out.println("cj---设备计算---------收缩压spBpPulse =" + spBp + ",舒张压dpBpPulse=" + dpBp);
			if(isOpenBPCalculate == true)
			{	
				int[] bps = new int[2];
				HPProtocalManager.getInstance().calBP(bps);
				spBp = (short)bps[0];
				dpBp = (short)bps[1];
				
				System.out.println("cj---手机计算---------收缩压spBpPulse =" + spBp + ",舒张压dpBpPulse=" + dpBp);
				// The overwrite happens only for 7-byte frames; for example spBp 300 becomes
				// obj[0]=44 and obj[1]=1.
				if(obj!=null && obj.length == 7) {
					obj[0] = (byte)(spBp&0xFF);					//收缩压（低位）
					obj[1] = (byte)((spBp>>8)&0xFF);			//收缩压（高位）
					obj[2] = (byte)(dpBp&0xFF);					//舒张压（低位）
					obj[3] = (byte)((dpBp>>8)&0xFF);			//舒张压（高位）
				}
			}
			// Both flags reset after every result, so the next measurement needs sendStartCmd
			// again to re-arm calculation.
			isTestBP = false;
			isOpenBPCalculate = false;
		}
	}
}
