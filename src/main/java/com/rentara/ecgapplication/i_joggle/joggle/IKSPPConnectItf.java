package com.rentara.ecgapplication.i_joggle.joggle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.rentara.ecgapplication.i_joggle.imp.IKSPPConnectImp;

/**
 * SPP connection, detection and Bluetooth receiver for a classic Bluetooth device.
 */
public interface IKSPPConnectItf {

    void init(IKSPPConnectImp.IKSPPConnectCallBack iKSPPConnectCallBack);

    /**
     * bytes are handed to the implementation together with the device.
     */
    void IKSPPStartConnect(BluetoothDevice device, byte[] bytes);

    void IKSPPStartDetect(byte[] mode);

    void IKSPPStopDetect(byte[] mode);

    void IKSPPDisconnect(boolean flag);

    void IKSPPCancelConnect();

    /**
     * Each register should be matched by a call to unregisterSPPBlutoothReceiver.
     */
    void registerSPPBlutoothReceiver(Context context);

    void unregisterSPPBlutoothReceiver();
}
