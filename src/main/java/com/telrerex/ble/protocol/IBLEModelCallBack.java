/*
 * Declares the events a BLE link reports: discovery, connection changes, battery and device info,
 * an unbound device, batches of ECG samples and typed numeric values.
 */
package com.telrerex.ble.protocol;

import android.bluetooth.BluetoothDevice;

import com.telrerex.blelibrary.bean.BleDeviceBean;

/**
 * The events of the BLE link, called from the BLE threads.
 */
public interface IBLEModelCallBack {
    void onBLEDeviceFound();

    void bleModelCallBackConnect();

    void bleModelCallBackDisconnect();

    void bleModelCallBackBattery(String name, String state);

    void bleModelCallBackUpdateDevInfo(String name, BleDeviceBean bleDeviceBean);

    void bleModelCallBackFoundNotBoundDevice(String name, BluetoothDevice bluetoothDevice);

    /**
     * Only the first len entries of heartData are samples.
     */
    void bleModelCallBackECGHeart(String name, int[] heartData, int len);

    void bleModelCallBackTypeDouble(String name, int type, double value);
}
