package com.telrerex.ble.protocol;

/**
 * The BLE link to the ECG patch: its callback, the connection settings and the lifecycle.
 */
public interface IBLEModel {
    void setIBLEModelCallBak(IBLEModelCallBack iBLECallBack);

    void setHuaWeiInterval(int minInterval, int maxInterval);

    void addBLEDeviceSupport(int deviceType);

    /**
     * BLEViewModel passes the same mac and name to the buffer's onResume.
     */
    void onResume(String mac, String name);

    void onPause();

    void onDestroy();
}
