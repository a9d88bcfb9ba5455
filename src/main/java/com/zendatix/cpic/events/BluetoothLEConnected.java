/*
 * Event object that carries the BluetoothDevice of a BLE connection; the fragments read it through
 * BleListenerManager.mBluetoothLEConnected to reach the connected device.
 */
package com.zendatix.cpic.events;

import android.bluetooth.BluetoothDevice;

public class BluetoothLEConnected {

    private BluetoothDevice mDevice;

    public BluetoothLEConnected(BluetoothDevice device) {
        setDevice(device);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }
}
