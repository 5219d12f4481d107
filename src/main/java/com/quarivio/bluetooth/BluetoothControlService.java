/*
 * Manages one classic RFCOMM link at a time. A timed discovery collects matching device names,
 * toConnected opens a socket on a worker thread, a reader thread passes incoming bytes to
 * HPProtocalManager, and write sends commands. Results from the worker and reader threads are
 * posted to mHandler, so socket and address fields change, and BluetoothStateCallback runs, on the
 * constructing thread. mSocket also serves as the connected flag: toDisconnected clears it first,
 * which lets the reader tell a requested disconnect from a lost link.
 */
package com.quarivio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.quarivio.bluetoothapi.BluetoothStateCallback;
import com.quarivio.mpdetect.sdk.HPProtocalManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经典蓝牙（SPP）连接类，设备不支持BLE时使用。状态回调与 BluetoothControlServiceBLE 相同：
 * 1 连接成功，2 连接失败，3 连接丢失，4 搜索结束；都在主线程回调。
 */
public class BluetoothControlService {

    private final String TAG = "BluetoothControlService";
    private Context gContext = null;

    private BluetoothStateCallback bluetoothStateCallback = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevicesManagerLocal mBluetoothDevicesManagerLocal = null;

    /** 搜索时长，与BLE相同 */
    private static final long SCAN_TIMEOUT = 10000;
    /**
     * Guards stopDiscovery so the receiver is unregistered and the timeout removed once per scan.
     * Unregistering a receiver that isn't registered throws IllegalArgumentException.
     */
    private boolean mInScanning = false;
    private Handler mHandler = null;

    private BluetoothSocket mSocket = null;
    private ReadDataThread mReadDataThread = null;
    private String gHasConnectedMacAdd = "";
    private int mDeviceVersion = 0;

    // 本次新搜索到的蓝牙设备
    private List<String> newSearchDevice = new ArrayList<String>();

    public BluetoothControlService(Context context) {
        gContext = context;
        // Bound to the looper of the constructing thread, so construct this object on a looper
        // thread such as the main one. Everything posted later runs there.
        mHandler = new Handler();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // enable() only starts turning the radio on; the adapter can still be off right
                // after the constructor returns.
                mBluetoothAdapter.enable();
            }
            // Stays null when there is no adapter, which is why getAlreadyPairedDevices and unPair
            // check it.
            mBluetoothDevicesManagerLocal = new BluetoothDevicesManagerLocal(gContext);
        } else {
            Log.i(TAG, "BluetoothAdapter==null");
        }
    }

    public void setBluetoothStateCallback(BluetoothStateCallback cb) {
        bluetoothStateCallback = cb;
    }

    public BluetoothStateCallback getBluetoothStateCallback() {
        return bluetoothStateCallback;
    }

    /**
     * With no callback registered, states are silently dropped.
     */
    private void callback(int state, Map<Object, Object> para) {
        if (bluetoothStateCallback != null) {
            bluetoothStateCallback.btStateCallback(state, para);
        }
    }

    /**
     * 蓝牙搜索函数：搜索 SCAN_TIMEOUT 后结束，回调状态4
     */
    public void doBTDiscovery() {
        if (mBluetoothAdapter == null) {
            return;
        }
        // Ends any scan already running so the receiver is never registered twice and an old
        // timeout can't end the new scan early.
        stopDiscovery();
        newSearchDevice.clear();
        // stopDiscovery must unregister the receiver from this same application context.
        gContext.getApplicationContext().registerReceiver(mFoundReceiver,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mInScanning = true;
        mBluetoothAdapter.startDiscovery();
        // The scan always runs the full SCAN_TIMEOUT; if the adapter ends discovery sooner, state
        // 4 still waits for the timeout.
        mHandler.postDelayed(mScanFinished, SCAN_TIMEOUT);
    }

    private final Runnable mScanFinished = new Runnable() {
        @Override
        public void run() {
            stopDiscovery();
            callback(BluetoothState.UI_BT_SEARCH_FINSHED, null);
        }
    };

    private void stopDiscovery() {
        if (mInScanning) {
            mInScanning = false;
            mHandler.removeCallbacks(mScanFinished);
            gContext.getApplicationContext().unregisterReceiver(mFoundReceiver);
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * 与BLE相同：名称以"dvn"开头（长度大于3），或长度为10且以"xm"开头的设备才保留，存为"name#address"
     */
    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String name = device == null ? null : device.getName();
            // && binds tighter than ||, so a kept name is longer than 3 characters and either
            // starts with "dvn" or is exactly 10 characters starting with "xm", in any case.
            // "DVN-A1" and "XM12345678" pass; "xm123" and "dvn" don't.
            if (name != null && name.length() > 3 && (name.substring(0, 3).equalsIgnoreCase("dvn")
                    || name.length() == 10 && name.substring(0, 2).equalsIgnoreCase("xm"))) {
                String dataString = name + "#" + device.getAddress();
                // Duplicates are judged on the whole "name#address" string, so one device reported
                // again under another name gives a second entry.
                if (!newSearchDevice.contains(dataString)) {
                    newSearchDevice.add(dataString);
                }
            }
        }
    };

    public List<String> getNewSearchDevices() {
        // Returns the live list, which the receiver keeps adding to during a scan and the next
        // doBTDiscovery clears.
        return (mBluetoothAdapter == null) ? null : newSearchDevice;
    }

    public List<String> getAlreadyPairedDevices() {
        return (mBluetoothDevicesManagerLocal == null) ? null : mBluetoothDevicesManagerLocal.getAlreadPaireds();
    }

    public boolean unPair(String macAddr) {
        if (mBluetoothDevicesManagerLocal == null) {
            return false;
        }
        mBluetoothDevicesManagerLocal.deleteAlreadPairedByAddress(macAddr);
        return true;
    }

    public boolean checkBluetoothAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * @return 1 为已连接设备，0为未连接设备
     */
    public int isConnected(String mac) {
        // Compares the address exactly, including case; a null mac throws NullPointerException.
        return (mSocket != null && mac.equals(gHasConnectedMacAdd)) ? 1 : 0;
    }

    /**
     * 连接函数：在线程中建立RFCOMM（串口）连接，成功后开始读数据并回调状态1，失败回调状态2
     */
    public void toConnected(String macAdrr) {
        if (mBluetoothAdapter == null) {
            return;
        }
        // Drops any current link first; that link's reader then sees mSocket changed and reports
        // no lost state.
        toDisconnected();
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAdrr);
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // Cancels adapter discovery from any source but leaves mInScanning set, so
                    // this class's own scan still ends through mScanFinished with state 4.
                    mBluetoothAdapter.cancelDiscovery();
                    socket = device.createRfcommSocketToServiceRecord(BluetoothState.COMM_UUID);
                    socket.connect();
                } catch (IOException e) {
                    Log.i(TAG, "connect failed: " + e);
                    // close ignores null, which covers a failure before
                    // createRfcommSocketToServiceRecord returned a socket.
                    close(socket);
                    socket = null;
                }
                final BluetoothSocket connected = socket;
                // The outcome is handed to the handler thread, so fields and callbacks change
                // there rather than on this worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected == null) {
                            callback(BluetoothState.UI_BT_CONNECT_FAILE, null);
                        } else {
                            connected(connected, device);
                        }
                    }
                });
            }
        }.start();
    }

    private void connected(BluetoothSocket socket, BluetoothDevice device) {
        mSocket = socket;
        gHasConnectedMacAdd = device.getAddress();
        // The reader keeps its own reference to this socket so it can later check whether the
        // socket is still the current one.
        mReadDataThread = new ReadDataThread(socket);
        mReadDataThread.start();
        if (mBluetoothDevicesManagerLocal != null) {
            // Stored as "name#address", the same form that discovery uses.
            mBluetoothDevicesManagerLocal.addAlreadPaired(device.getName() + "#" + device.getAddress());
        }
        Map<Object, Object> para = new HashMap<Object, Object>();
        para.put("DeviceMacAddress", gHasConnectedMacAdd);
        para.put("DeviceName", device.getName());
        callback(BluetoothState.UI_BT_CONNECT_SUCCESS, para);
        // 设备返回版本信息：版本（事件6）决定血压基准值及是否由手机计算血压
        if (BluetoothState.BLUETOOTH_DEVICES_VERSION) {
            HPProtocalManager.getInstance().retrieveDeviceVersion();
        }
    }

    /**
     * 断开连接函数
     */
    public void toDisconnected() {
        BluetoothSocket socket = mSocket;
        // mSocket is cleared before close, so when the reader's read fails on close it finds
        // mSocket changed and doesn't report state 3.
        mSocket = null;
        gHasConnectedMacAdd = "";
        close(socket);
    }

    private void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.i(TAG, "close: " + e);
            }
        }
    }

    public int getDeviceVersion() {
        return mDeviceVersion;
    }

    public void setDeviceVersion(int version) {
        mDeviceVersion = version;
    }

    /**
     * To write data
     */
    public synchronized void write(byte[] cmd) {
        // synchronized keeps two callers' commands from interleaving on the stream. With no link
        // nothing is sent, and write errors are only logged, never reported to the caller.
        if (mSocket != null) {
            try {
                mSocket.getOutputStream().write(cmd);
            } catch (IOException e) {
                Log.i(TAG, "write failed: " + e);
            }
        }
    }

    /**
     * 读线程：收到的数据交给协议SDK；连接在未主动断开时中断，回调状态3
     */
    private class ReadDataThread extends Thread {
        private final BluetoothSocket socket;

        ReadDataThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                int n;
                // read returns -1 at end of stream, the loop also stops on 0, and an IOException,
                // such as one from closing the socket, ends it too.
                while ((n = socket.getInputStream().read(buffer)) > 0) {
                    // copyOf passes exactly n bytes in a fresh array, because the next read
                    // overwrites buffer. For example, 12 bytes received give a 12-byte array.
                    HPProtocalManager.getInstance().receiveHBData(Arrays.copyOf(buffer, n));
                }
            } catch (IOException e) {
                Log.i(TAG, "read: " + e);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only when this socket is still the current one was the link lost rather than
                    // closed by toDisconnected or replaced by a new connection, so only then is
                    // state 3 reported.
                    if (mSocket == socket) {
                        toDisconnected();
                        callback(BluetoothState.UI_BT_CONNECT_LOST, null);
                    }
                }
            });
        }
    }
}
