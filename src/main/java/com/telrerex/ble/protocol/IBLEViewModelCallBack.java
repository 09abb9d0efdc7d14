/*
 * Declares what the check screen hears from BLEViewModel: patch events passed through, single
 * analysis values by type, and buffered sample batches.
 */
package com.telrerex.ble.protocol;

import android.bluetooth.BluetoothDevice;

import com.telrerex.blelibrary.bean.BleDeviceBean;

import java.util.ArrayList;

/**
 * The check screen's events from the patch and the analysis, called from worker threads.
 */
public interface IBLEViewModelCallBack {
    void onConnect();

    void onDisconnect();

    void onDeviceBattery(String deviceId, String info);

    void bleViewModelCallBackFoundNotBondDevice(String device_mac, BluetoothDevice device);

    void onDeviceInfo(String macAddr, BleDeviceBean deviceBean);

    void onTypeDouble(String deviceId, int type, double info);

    void onECGData(int info);

    void onECGDataAnalysis(int type, int value);

    /**
     * A batch from the sample buffer, which holds the analysis's filtered and smoothed output.
     */
    void onECGDataArray(ArrayList<Integer> ecgdata);

    void onBLEDeviceFound();
}
