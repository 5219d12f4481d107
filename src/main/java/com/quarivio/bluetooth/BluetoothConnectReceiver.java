/*
 * Acts only on pairing-request broadcasts that carry a device. After it answers a PIN or
 * confirmation request, it stops an ordered broadcast from going further; other pairing variants
 * are left untouched.
 */
package com.quarivio.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙配对请求的应答：设备要求PIN码时填入设备的PIN码，要求确认时直接确认，不弹出系统配对框
 */
public class BluetoothConnectReceiver extends BroadcastReceiver {

    /** 血压计的配对PIN码 */
    public static final String PIN = "0000";

    public BluetoothConnectReceiver(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null || !BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            return;
        }
        // BluetoothDevice.ERROR is the fallback when the variant extra is missing, and it matches
        // neither branch below.
        int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
        if (variant == BluetoothDevice.PAIRING_VARIANT_PIN) {
            device.setPin(PIN.getBytes());
        } else if (variant == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
            device.setPairingConfirmation(true);
        } else {
            // Returning before the abort lets any other pairing variant go on to the system's own
            // handling.
            return;
        }
        // Aborting only applies to ordered broadcasts; it keeps receivers after this one from
        // seeing the request.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
