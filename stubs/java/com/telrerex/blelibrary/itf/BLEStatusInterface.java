// Stand-in for the telrerex blelibrary (not served): the connection states of an ECG patch.
package com.telrerex.blelibrary.itf;

public interface BLEStatusInterface {
    void onBLEDeviceFound();

    void onIsBLEEnable(boolean isBLEEnable);

    void onBLEConnect();

    void onBLEDisConnect();

    void onBLEConnectError(int reason);
}
