/*
 * Connection contract: init registers an IKSPPConnectImp.IKSPPConnectCallBack, detection start and
 * stop take a byte-array mode, and disconnect takes whether to notify that callback; the receiver
 * methods register with and unregister from a Context.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.rentara.ecgapplication.i_joggle.imp.IKSPPConnectImp;

public interface IKSPPConnectItf {

    void init(IKSPPConnectImp.IKSPPConnectCallBack iKSPPConnectCallBack);

    /**
     * pin is handed to the implementation together with the device.
     */
    void IKSPPStartConnect(BluetoothDevice device, byte[] pin);

    void IKSPPStartDetect(byte[] mode);

    void IKSPPStopDetect(byte[] mode);

    void IKSPPDisconnect(boolean notifyCallback);

    void IKSPPCancelConnect();

    void registerSPPBlutoothReceiver(Context context);

    void unregisterSPPBlutoothReceiver();
}
