/*
 * Keeps a list of device strings (the BLE service passes name#address) and mirrors it in a private
 * SharedPreferences file as one value joined with "|". The constructor loads that value once;
 * addAlreadPaired appends a new entry and rewrites the whole value, and
 * deleteAlreadPairedByAddress removes the first entry containing an address and rewrites it.
 * getAlreadPaireds returns the list field itself.
 */
package com.quarivio.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 存储蓝牙配对设备列表类
 * 
 *
 */

public class BluetoothDevicesManagerLocal {

	private Context gContext = null;	
	private final static String BLUETOOTH_MAMAGER_ADDRESS ="com.quarivio.cvideo.bluetooth.devicesnameandaddress";
	private static final String BLUETOOTH_NAME_KEY ="bluetoothnameaddress";

	//已经配对过的蓝牙设备
	private List<String> alreadPaired = new ArrayList<String>();
	
	public BluetoothDevicesManagerLocal(Context context){
		gContext = context;
		getPairedList();
	}
	
	private void getPairedList(){
		String temp = readCurrentMacAddr(BLUETOOTH_NAME_KEY);
		if((temp != null) && !temp.isEmpty()){
			// The regex needs the escape because a bare | means alternation; the stored value ends
			// with "|", and split drops trailing empty strings, so "A|B|" gives two entries.
			String[] tempName = temp.split("\\|");
			if(tempName != null){
				if(tempName.length > 0){
					for(int i = 0; i< tempName.length; i++){
						alreadPaired.add(tempName[i]);
					}
				}
			}
		}
	}
	
	public List<String> getAlreadPaireds(){
		return alreadPaired;
	}
	
	public void addAlreadPaired(String deviceNameAndAddress){
		// Entries are compared as whole strings, so the same address under a new name is stored a
		// second time.
		if(!alreadPaired.isEmpty()){
			boolean hasDevice = false;
			for (int i = 0; i < alreadPaired.size(); i++) {
				if(alreadPaired.get(i).equals(deviceNameAndAddress)){
					hasDevice = true;
					break;
				}
			}
			if(!hasDevice){
				alreadPaired.add(deviceNameAndAddress);
				// The whole list is rewritten after each addition; nothing is written when the
				// entry was already present.
				writeCurrentMacAddr(BLUETOOTH_NAME_KEY, joinPaired());
			}
		}else{
			alreadPaired.add(deviceNameAndAddress);
			writeCurrentMacAddr(BLUETOOTH_NAME_KEY, joinPaired());
		}
	}
	
	// 将全部已配对设备用 "|" 连接起来
	private String joinPaired(){
		String temp = "";
		for(int i = 0; i< alreadPaired.size(); i++){
			// Every entry is followed by "|", including the last: ["A","B"] gives "A|B|".
			temp += alreadPaired.get(i)+"|";
		}
		return temp;
	}
	
	public void deleteAlreadPairedByAddress(String add){
		Log.e("WANGXIAOMING", "deleteAlreadPairedByAddress    add="+add);
		
		if(!alreadPaired.isEmpty()){
			Log.e("WANGXIAOMING", "deleteAlreadPairedByAddress    (111)");
			int i = 0;
			int index = -1;
			for(i = 0; i< alreadPaired.size(); i++){
				String tempName = alreadPaired.get(i);
				// Matches by substring, so the first entry whose text contains add is removed; at
				// most one entry is removed per call.
				if((tempName != null) && (tempName.indexOf(add) != -1)){
					index = i;
					break;
				}
			}
			Log.e("WANGXIAOMING", "deleteAlreadPairedByAddress    (index="+index);
			
			if((index != -1) && (index < alreadPaired.size())){
				Log.e("WANGXIAOMING", "deleteAlreadPairedByAddress    (222)");
				alreadPaired.remove(index);
			}
			
			// An empty list is stored as an empty value, which getPairedList reads back as no
			// devices.
			if(alreadPaired.isEmpty()){
				Log.e("WANGXIAOMING", "deleteAlreadPairedByAddress    (333)");
				writeCurrentMacAddr(BLUETOOTH_NAME_KEY, "");
			}else{
				String temp = "";
				for(i = 0; i< alreadPaired.size(); i++){
					temp += alreadPaired.get(i)+"|";
				}
				Log.e("WANGXIAOMING", "deleteAlreadPairedByAddress    (4444)");
				writeCurrentMacAddr(BLUETOOTH_NAME_KEY, temp);
			}
		}
		
	}
	
	/**
	 * Write value to the Preferences.
	 */
	private void writeCurrentMacAddr(String key, String vaule){
		SharedPreferences settings = gContext.getSharedPreferences(BLUETOOTH_MAMAGER_ADDRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, vaule);
		// commit() writes synchronously and returns only after the file has been saved.
		editor.commit();	
	}
	
	/**
	 * Get value from the Preferences.
	 */
	private String readCurrentMacAddr(String key){
		String getValue = "";
		SharedPreferences settings = gContext.getSharedPreferences(BLUETOOTH_MAMAGER_ADDRESS, Context.MODE_PRIVATE);
		if(settings == null){
			getValue = "";
		}else{
			// A missing key reads as empty, so the first run starts with no stored devices.
			getValue = settings.getString(key, "");
		}
		return getValue;
	}
	
}
