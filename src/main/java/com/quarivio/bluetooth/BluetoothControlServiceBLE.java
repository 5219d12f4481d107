/*
 * Manages one BLE link from discovery to data exchange. A timed LE scan collects matching devices
 * as name#address strings. toConnected opens a GATT connection guarded by a timeout, and the GATT
 * callback reports connect, failure and loss to the registered BluetoothStateCallback. After a
 * connect, service discovery picks a write characteristic and a notifying read characteristic from
 * a fixed service; incoming notifications go to HPProtocalManager, and write sends commands as
 * reliable writes. Both timers run on one Handler, and the flags mInconnected, mReconnected and
 * mConnectAnswered are shared by toConnected, toDisconnected, the timeout runnable and the GATT
 * callback, while a BluetoothDevicesManagerLocal keeps the stored device list.
 */
package com.quarivio.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.quarivio.bluetoothapi.BluetoothStateCallback;
import com.quarivio.mpcare.ui.activity.BlueConnectActivity;
import com.quarivio.mpdetect.sdk.HPProtocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * BluetoothControlServiceBLE class is implements all of bluetooth manager.
 * 
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothControlServiceBLE {

    private final String TAG = "BluetoothControlBLEService";
    private Context gContext = null;

    private BluetoothStateCallback bluetoothStateCallback = null;

    private BluetoothManager bluetoothManager = null;
    /**
     * Null when the system has no Bluetooth service or adapter; most public methods check it first
     * and then do nothing, return null, 0 or false.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created only when an adapter was found; unPair and getAlreadyPairedDevices also check it for
     * null before use.
     */
    private BluetoothDevicesManagerLocal mBluetoothDevicesManagerLocal = null;

    /**
     * Ten seconds, used both as the scan length and as the connect timeout in toConnected.
     */
    private static final long SCAN_TIMEOUT = 10000;
    /**
     * True from scan start until the stop timer fires or scanBleDevice(false) runs; doBTDiscovery
     * reads it to stop a running scan before starting another.
     */
    private boolean mInScanning = false;
    private Handler mHandler = null;
    /**
     * Kept so a new scan or connect attempt can remove the still-pending runnable of the previous
     * one with removeCallbacks.
     */
    private Runnable mScanStopTimer = null;
    private Runnable mConnectTimer = null;

    /**
     * Non-null from connectGatt until toDisconnected; toConnected, toDisconnected and write test
     * it to decide whether a link is open.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private BluetoothGattService mBluetoothGattService = null;
    /**
     * Both are set by onServicesDiscovered: commands are written to _W, and notifications arrive
     * on _R.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic_W = null;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic_R = null;


    private ReadDataThread mReadDataThread = null;

    /**
     * The service and characteristic ids looked up after discovery; a characteristic field is only
     * assigned when its lookup finds it.
     */
    private static final UUID UUID_SERVER_UUID = UUID
            .fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    private static final UUID UUID_CHARACTERISTIC_UUID_TX = UUID
            .fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    private static final UUID UUID_CHARACTERISTIC_UUID_RX = UUID
            .fromString("49535343-1E4D-4BD9-BA61-23C647249616");

    /**
     * Address of the current link, set when a connect succeeds and reset to empty on any
     * disconnect; isConnected compares against it.
     */
    private String gHasConnectedMacAdd = "";
    // The length of Bluetooth Address
    private final int ADDRESS_LENGTH = 17;

    // 已经配对过的蓝牙设备
    private List<String> alreadPaired = new ArrayList<String>();
    // 本次新搜索到的蓝牙设备
    private List<String> newSearchDevice = new ArrayList<String>();

    /**
     * Set on a successful connection and cleared on any disconnect event and by toDisconnected;
     * toConnected reads it to decide whether the next disconnect is part of a reconnect.
     */
    private boolean mInconnected = false;
    /**
     * Set by toConnected when a link was already up, so a disconnect seen during that reconnect is
     * not reported as UI_BT_CONNECT_LOST; any disconnect event clears it.
     */
    private boolean mReconnected = false;
    /**
     * Cleared at each connect attempt and set by any connection-state event; the connect timer
     * reports failure only if it is still false after SCAN_TIMEOUT.
     */
    private boolean mConnectAnswered = false;
    /**
     * Constructor, get BluetoothAdapter.
     */
    @SuppressLint("NewApi")
    public BluetoothControlServiceBLE(Context context) {
        // Get context.
        gContext = context;
        // new Handler() binds to the looper of the calling thread, so the constructor must run on
        // a thread that has one; both timers run there.
        mHandler = new Handler();
        // Get bluetooth adapter
        bluetoothManager = (BluetoothManager) gContext
                .getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter != null) {
                // enable() returns before the adapter is actually on, so the adapter may still be
                // switching on when the constructor returns.
                if (mBluetoothAdapter.isEnabled() == false) {
                    mBluetoothAdapter.enable();
                }
                mBluetoothDevicesManagerLocal = new BluetoothDevicesManagerLocal(
                        gContext);
            } else {
                Log.i(TAG, "BLE BluetoothManager==null");
            }
        } else {
            Log.i(TAG, "BLE BluetoothManager==null");
        }

    }

    /***
     * BT call back method
     * 
     * @param cb
     */
    public void setBluetoothStateCallback(BluetoothStateCallback cb) {
        bluetoothStateCallback = cb;
    }

    /**
     * Get BT call back method
     */
    public BluetoothStateCallback getBluetoothStateCallback() {
        return (bluetoothStateCallback != null) ? bluetoothStateCallback : null;
    }

    /**
     * Scan BLE devices
     * 
     * @param enable
     */
    private void scanBleDevice(boolean enable) {
        // Each scan start replaces the earlier stop timer with its own, which ends the scan after
        // SCAN_TIMEOUT and reports state 4.
        if (enable) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mScanStopTimer);
                mHandler.postDelayed(mScanStopTimer = new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        // The flag is cleared before stopping so a later doBTDiscovery does not
                        // try to stop a scan that has already ended.
                        mInScanning = false;
                        if (mBluetoothAdapter != null) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            if (bluetoothStateCallback != null) {
                                bluetoothStateCallback
                                        .btStateCallback(
                                                BluetoothState.UI_BT_SEARCH_FINSHED,
                                                null);
                            }
                        }
                    }
                }, SCAN_TIMEOUT);
                mInScanning = true;
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }
        } else {
            // Only doBTDiscovery stops a scan this way, and it starts a new one right after, whose
            // start removes the old stop timer.
            mInScanning = false;
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * 蓝牙搜索函数
     */
    public void doBTDiscovery() {
        // A running scan is stopped first so the restarted scan gets a full new timeout.
        if (mInScanning) {
            scanBleDevice(false);
        }
        /**
         * 清除新搜索设备列表，并重新搜索
         */
        if (newSearchDevice != null) {
            // Results of the previous search are dropped; this is the same list object
            // getNewSearchDevices hands out, so holders of it see it emptied and refilled.
            newSearchDevice.clear();
        }
        scanBleDevice(true);
    }

    /**
     * Callback for bluetooth scanned
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi,
                byte[] scanRecord) {
            Log.i(TAG, "Type:" + bluetoothDevice.getType() + "Bluetooth Name="
                    + bluetoothDevice.getName() + " ,Address="
                    + bluetoothDevice.getAddress() + " ,Rssi=" + rssi
                    + " ,Bond="
                    + ((bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) ? "未配对" : "已配对"));
            // Keeps only names longer than three characters that either start with "dvn" in any
            // case, or are exactly ten characters and start with "xm"; for example "DVN-01"
            // passes, while "xm12" fails because its length is four, not ten.
            if ((bluetoothDevice != null)
                    && (bluetoothDevice.getName() != null)
                    && (bluetoothDevice.getName().length() > 3)
                    && ((bluetoothDevice.getName().substring(0, 3)
                            .equalsIgnoreCase("dvn")) || ((bluetoothDevice.getName().length() == 10) && (bluetoothDevice.getName().substring(0, 2)
                    .equalsIgnoreCase("xm"))))) {
                // Entries use the name#address form that BluetoothDevicesManagerLocal also stores.
                String dataString = bluetoothDevice.getName() + "#"
                        + bluetoothDevice.getAddress();
                // addData skips a string equal to one already listed, so repeated advertisements
                // of one device add it once; the same address under another name gives a second
                // entry.
                addData(newSearchDevice, dataString);
            }
        }
    };

    /**
     * 判断设备是否已连接
     * 
     * @return 1 为已连接设备，0为未连接设备
     * @param mac
     */
    public int isConnected(String mac) {
        int status = 0;
        // Returns 1 only when mac exactly equals the address stored by the last successful
        // connect, so letter case must match what the stack reported.
        if ((mBluetoothAdapter != null) && mac.equals(gHasConnectedMacAdd)) {
            status = 1;
        }

        return status;
    }

    /**
     * 删除已经配对的蓝牙设备
     * 
     * @param macAddr
     */
    public boolean unPair(String macAddr) {
        boolean status = false;
        Log.i(TAG, "unPair()   macAddr=" + macAddr);
        if ((mBluetoothAdapter != null) && (mBluetoothDevicesManagerLocal != null)) {
            // Only removes the device from the stored list; any system bond and any open link are
            // left as they are, and true is returned whether or not an entry matched.
            mBluetoothDevicesManagerLocal.deleteAlreadPairedByAddress(macAddr);
            status = true;
        }

        return status;
    }

    /**
     * 获得最新搜索到的蓝牙设备
     */
    public List<String> getNewSearchDevices() {
        // The live list is returned, so it grows as the scan finds devices and is cleared by the
        // next doBTDiscovery.
        return (mBluetoothAdapter == null) ? null : newSearchDevice;
    }

    /**
     * 连接函数
     * 
     * @param macAdrr
     */
    public void toConnected(String macAdrr) {
        // clear the old data of reading thread.
        Log.i(TAG, "macAdrr:" + macAdrr);
        if (mBluetoothAdapter != null) {
            mReconnected = false;
            // Read before toDisconnected below, which resets both flags again whenever it closes
            // an existing GATT.
            if(mInconnected){
                mReconnected = true;
            }
            // cancel only sets the thread's flag; the reference is dropped so a later call does
            // not cancel it again.
            if (mReadDataThread != null) {
                mReadDataThread.cancel();
                mReadDataThread = null;
            }
            // Cleared before connectGatt so that either a state event from this attempt or the
            // timer decides the outcome.
            mConnectAnswered = false;

            // getRemoteDevice throws IllegalArgumentException for a malformed address, which
            // checkBluetoothAddress can rule out beforehand.
            BluetoothDevice mDevice = mBluetoothAdapter
                    .getRemoteDevice(macAdrr);
            if (mDevice != null) {
                // Only one GATT is kept in mBluetoothGatt, so an existing one is disconnected and
                // closed before the new connection replaces it.
                if (mBluetoothGatt != null) {
                    toDisconnected();
                }
                // autoConnect is false, so the stack makes a direct connection attempt instead of
                // waiting in the background for the device to appear.
                mBluetoothGatt = mDevice.connectGatt(gContext, false,
                        mBluetoothGattCallback);

                // if mConnectAnswered == false, you can considered that Connect
                // timeout.
                if (mHandler != null) {
                    // The timer of an earlier attempt is removed so only the newest attempt can
                    // report a timeout.
                    mHandler.removeCallbacks(mConnectTimer);
                    mHandler.postDelayed(mConnectTimer = new Runnable() {
                        @Override
                        public void run() {
                           
                            Log.i(TAG, "================================>>>mConnectAnswered:"+mConnectAnswered);
                            // Any connection-state event sets mConnectAnswered, so
                            // UI_BT_CONNECT_FAILE is reported here only after 10 s with no event
                            // at all.
                            if (!mConnectAnswered) {
                                mInconnected = false;
                                 if (bluetoothStateCallback != null) {
                                     bluetoothStateCallback
                                             .btStateCallback(
                                                     BluetoothState.UI_BT_CONNECT_FAILE,
                                                     null);
                                 }

                            }
                        }
                    }, SCAN_TIMEOUT);
                }
            }
        }
    }

    /**
     * 断开连接函数
     */
    public void toDisconnected() {
        // Does nothing without an open GATT, so a second call finds mBluetoothGatt null and
        // returns.
        if ((mBluetoothAdapter != null) && (mBluetoothGatt != null)) {
            // clear the old data of reading thread
            if (mReadDataThread != null) {
                mReadDataThread.cancel();
                mReadDataThread = null;
            }

            // Then disconnect for the device.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            // With the field null, write does nothing and toConnected skips its own disconnect
            // until a new connectGatt.
            mBluetoothGatt = null;
            gHasConnectedMacAdd = "";
            // close() drops the disconnect event, so the flags it would clear are cleared here.
            mInconnected = false;
            mReconnected = false;
        }

    }

    /***
     * check the MAC address
     * 
     * @param address
     */
    public boolean checkBluetoothAddress(String address) {
        boolean CheckResult = false;
        boolean isAddrChar = false;

        if (address != null) {
            // A valid address has 17 characters: six two-digit hex pairs (12) plus five colons; a
            // null address falls through and returns false.
            if (address.length() != ADDRESS_LENGTH) {
                return false;
            }

            for (int i = 0; i < ADDRESS_LENGTH; i++) {
                char tmpChar = address.charAt(i);

                // i % 3 picks the expected character: positions 0 and 1 of each group are hex
                // digits, 2 is a colon; in "00:1A:7D:DA:71:13", index 2 is ':' and index 3 is '0'.
                // Only 0-9 and A-F are accepted, so lowercase hex fails.
                switch (i % 3) {
                case 0:
                case 1:
                    if ((tmpChar >= '0' && tmpChar <= '9')
                            || (tmpChar >= 'A' && tmpChar <= 'F')) {
                        isAddrChar = true;
                    } else {
                        isAddrChar = false;
                    }
                    break;

                case 2:
                    if (tmpChar == ':') {
                        isAddrChar = true;
                    } else {
                        isAddrChar = false;
                    }
                    break;
                }

                // The first wrong character ends the loop with false; the result is true only if
                // all 17 positions passed.
                if (isAddrChar == true) {
                    CheckResult = true;
                } else {
                    CheckResult = false;
                    break;
                }
            }
        }

        return CheckResult;
    }

    /**
     * 获取已经配对的蓝牙设备，这里只是获取返回蓝牙配对列表 有些手机需要去获取蓝牙配对列表的时候必须进行过绑定或者配对，
     * 但是为了满足第三方利用自己的蓝牙做绑定，所以就没有判断 mBluetoothAdapter.getBondedDevices()是null的情况
     */
    public List<String> getAlreadyPairedDevices() {

        if (mBluetoothAdapter == null) {
            return null;
        } else {
            if(mBluetoothDevicesManagerLocal != null){
                // The manager's own list is returned, so entries added or removed later also show
                // in a list handed out earlier.
                alreadPaired = mBluetoothDevicesManagerLocal.getAlreadPaireds();
            }
            return alreadPaired;
        }
    }

    /**
     * Connect callback.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {

            // Missing or empty values are dropped; every other notification is passed on whole,
            // with no framing or buffering here.
            if (characteristic != null) {
                byte[] receiveData = characteristic.getValue();
                if ((receiveData != null) && (receiveData.length > 0)) {
                    HPProtocalManager.getInstance().receiveHBData(receiveData);
                }
            }

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor,
                int status) {
            Log.i(TAG, "onDescriptorRead()....");
            if (descriptor != null) {
                Log.i(TAG, "onDescriptorReadUUID:"
                        + descriptor.getUuid().toString());

                byte[] resd = descriptor.getValue();

                Log.i(TAG, "onDescriptorReadRead:"
                        + (BlueConnectActivity.bytesToHexString(resd)));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor,
                int status) {

        }

        @Override
        public void onCharacteristicRead(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
            if (characteristic != null) {
                Log.i(TAG, "ReadUUID:" + characteristic.getUuid().toString());
                byte[] resd = characteristic.getValue();
                Log.i(TAG, "Read:" + (BlueConnectActivity.bytesToHexString(resd)));
            }
            Log.i(TAG, "onCharacteristicRead()....");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            // write() opens a reliable write for each command; the device takes it on execute.
            gatt.executeReliableWrite();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                int newState) {
            switch (newState) {
            // Any disconnect marks the attempt answered so the connect timer stays silent, and it
            // is reported as UI_BT_CONNECT_LOST unless a reconnect is under way.
            case BluetoothProfile.STATE_DISCONNECTED:
                // STATE_DISCONNECTED
                Log.i(TAG,
                        "===========================>断开连接：33333");
                Log.i(TAG, "断开连接：" + gatt.getDevice().getName());
                if((mReconnected == false) && (bluetoothStateCallback != null)){
                    bluetoothStateCallback.btStateCallback(
                            BluetoothState.UI_BT_CONNECT_LOST,
                            null);
                }
                mConnectAnswered = true;
                mInconnected = false;
                mReconnected = false;
                gHasConnectedMacAdd = "";
                break;
            case BluetoothProfile.STATE_CONNECTED:
                // STATE_CONNECTED
                Log.i(TAG, "成功连接：" + gatt.getDevice().getName());
                // STATE_CONNECTED with a status other than GATT_SUCCESS is treated as a failed
                // connect.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(TAG, "===========================>成功连接：11111");
                    // Service discovery starts right after connect; onServicesDiscovered then sets
                    // up the characteristics, so on a first connection write has nothing to send
                    // on until it has run.
                    mBluetoothGatt.discoverServices();
                    gHasConnectedMacAdd = gatt.getDevice().getAddress();
                    mInconnected = true;
                    mConnectAnswered = true;
                    if (bluetoothStateCallback != null) {

                        // The success report carries the address and name under the keys
                        // DeviceMacAddress and DeviceName.
                        Map<Object, Object> para = new HashMap<Object, Object>();
                        para.put("DeviceMacAddress", gHasConnectedMacAdd);
                        para.put("DeviceName", gatt.getDevice().getName());
                        bluetoothStateCallback.btStateCallback(
                                BluetoothState.UI_BT_CONNECT_SUCCESS,
                                para);
                    }
                } else {
                    Log.i(TAG, "===========================>成功连接：22222");
                    mConnectAnswered = true;
                    mInconnected = false;
                    if (bluetoothStateCallback != null) {
                        bluetoothStateCallback.btStateCallback(
                                BluetoothState.UI_BT_CONNECT_FAILE,
                                null);
                    }
                }
                // Runs for both branches above, so a device is stored as name#address even when
                // its connect status was a failure.
                if (mBluetoothDevicesManagerLocal != null) {
                    mBluetoothDevicesManagerLocal.addAlreadPaired(gatt
                            .getDevice().getName() + "#"
                            + gatt.getDevice().getAddress());
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt,
                int rssi, int status) {

            Log.i(TAG, "=====>Rssi:" + rssi);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt,
                int status) {
            // On a failed discovery status nothing is set up, and no notifications are enabled.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                mBluetoothGattService = gatt
                        .getService(UUID_SERVER_UUID);

                if (mBluetoothGattService != null) {
                    BluetoothGattCharacteristic mTempBluetoothGattCharacteristic = mBluetoothGattService
                            .getCharacteristic(UUID_CHARACTERISTIC_UUID_TX);

                    if (mTempBluetoothGattCharacteristic != null) {
                        mBluetoothGattCharacteristic_W = mTempBluetoothGattCharacteristic;
                    }

                    mTempBluetoothGattCharacteristic = mBluetoothGattService
                            .getCharacteristic(UUID_CHARACTERISTIC_UUID_RX);

                    if (mTempBluetoothGattCharacteristic != null) {
                        mBluetoothGattCharacteristic_R = mTempBluetoothGattCharacteristic;

                        // Notifications need both this local switch and ENABLE_NOTIFICATION_VALUE
                        // written to the device's descriptor; with only one of the two,
                        // onCharacteristicChanged is not called.
                        mBluetoothGatt.setCharacteristicNotification(
                                mBluetoothGattCharacteristic_R, true);
                        // The first descriptor of the read characteristic is the one written with
                        // the enable value.
                        BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic_R.getDescriptors().get(0);

                        if (descriptor != null) {
                            descriptor
                                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        } else {
                            Log.i(TAG,
                                    "descriptor == null L:"
                                            + mBluetoothGattCharacteristic_R
                                                    .getDescriptors().get(0)
                                                    .getUuid());
                        }
                    }
                }
                if (mBluetoothGattCharacteristic_W != null) {
                }
            }
        }
    };

    /**
     * To write data
     * 
     * @param cmd
     */
    public synchronized void write(byte[] cmd) {
        // Synchronized so concurrent callers do not interleave setValue and writeCharacteristic on
        // the one shared characteristic.
        Log.i(TAG, "To write L:" + cmd.length);
        // Write the output stream.

        if ((mBluetoothAdapter != null) && (mBluetoothGatt != null)) {
            if (mBluetoothGattCharacteristic_W != null) {
                mBluetoothGatt.beginReliableWrite();
                // cmd is placed in the characteristic object that every write shares, and
                // writeCharacteristic sends whatever value that object holds.
                mBluetoothGattCharacteristic_W.setValue(cmd);
                mBluetoothGattCharacteristic_W.setWriteType(8);
                mBluetoothGatt
                        .writeCharacteristic(mBluetoothGattCharacteristic_W);
            }
        }

    }

    // 处理搜索到的蓝牙处理数据
    private void addData(List<String> listArray, String data) {
        boolean hasD = false;
        // Entries are compared as whole name#address strings; an empty list takes the new entry
        // directly.
        if (0 != listArray.size()) {
            for (int i = 0; i < listArray.size(); i++) {
                if (listArray.get(i).equals(data)) {
                    hasD = true;
                }
            }
            if (!hasD) {
                listArray.add(data);
            }
        } else {
            listArray.add(data);
        }
    }

    private class ReadDataThread extends Thread {
        private boolean mCancelled = false;

        public ReadDataThread() {
            mCancelled = false;
        }

        @Override
        public void run() {
            while (!mCancelled) {
                if (mBluetoothGatt != null) {
                    mBluetoothGattCharacteristic_R
                            .setWriteType(10);
                    mBluetoothGatt.setCharacteristicNotification(
                           mBluetoothGattCharacteristic_R, false);
                    if (mBluetoothGatt
                            .readCharacteristic(mBluetoothGattCharacteristic_R)) {
                        Log.i(TAG, "begin to read data");

                        if (mBluetoothGattCharacteristic_R != null) {
                            byte[] receiveData = mBluetoothGattCharacteristic_R
                                    .getValue();
                            Log.i(TAG,
                                    "read data:"
                                            + ((receiveData == null) ? "0"
                                                    : String
                                                            .valueOf(receiveData.length)));
                            if ((receiveData != null)
                                    && (receiveData.length > 0)) {
                                StringBuilder mStringBuilder = new StringBuilder(
                                        receiveData.length);
                                for (byte byteChar : receiveData)
                                    mStringBuilder.append(String.format(
                                            "%02X", byteChar));

                                Log.i(TAG, "while Receive Data:"
                                        + mStringBuilder.toString());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sets only the flag that the run loop tests, so the loop stops at its next check rather
         * than at once.
         */
        public void cancel() {
            mCancelled = true;
        }
    }
}
