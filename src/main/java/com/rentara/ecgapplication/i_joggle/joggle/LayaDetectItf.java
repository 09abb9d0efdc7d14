/*
 * Detection contract: initMainActivity takes a Context, LayaDetectImp.DetectCallBack and the
 * BluetoothDevice, then startConnect, stop and disconnect act on it.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.rentara.ecgapplication.i_joggle.imp.LayaDetectImp;

public interface LayaDetectItf {
    void startConnect();

    void disconnect();

    void stop();

    void initMainActivity(Context context, LayaDetectImp.DetectCallBack callBack, BluetoothDevice device);


}
