/*
 * Listener for scan, connection, detection and Bluetooth-state events; detectOver carries an
 * NIBPResultBean, detectData a string and detectError an int code.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.bluetooth.BluetoothDevice;

import com.rentara.ecgapplication.bean.NIBPResultBean;

public interface BPCallback {
    void scanResult(BluetoothDevice device);

    void detectStop();

    void detectTimeout();

    void scanFaild();

    void connected();

    void detecting();

    void lowBattery();

    void bleError();

    void bleNotOpen();

    void detectError(int error);

    void disconnect();

    void pairing();

    void detectOver(NIBPResultBean nibpResultBean);

    void bleDisabled();

    void detectData(String detectData);
}
