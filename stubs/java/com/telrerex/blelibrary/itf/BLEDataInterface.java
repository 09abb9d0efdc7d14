// Stand-in for the telrerex blelibrary (not served): what a connected ECG patch reports.
package com.telrerex.blelibrary.itf;

import android.bluetooth.BluetoothDevice;

import com.telrerex.blelibrary.bean.BleDeviceBean;

public interface BLEDataInterface {
    /** The battery level in percent, as text. */
    void CallBackBatteryState(String name, String state);

    void CallBackUpdateDevInfo(String name, BleDeviceBean bleDeviceBean);

    /** A patch was found that is not the one asked for. */
    void CallBackFoundNotBoundDevice(String name, BluetoothDevice bluetoothDevice);

    /** ECG samples, 512 a second, in microvolts. */
    void CallBackEcgHeartDataFunc(String name, int[] heartData);

    /** Type 1: the mode, 0 electrodes (normal), 1 lead cable (USB). */
    void CallBackTypeDouble(String name, int type, double value);
}
