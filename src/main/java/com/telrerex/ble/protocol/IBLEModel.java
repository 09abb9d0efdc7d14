package com.telrerex.ble.protocol;

/**
 * The BLE link to the ECG patch: its callback, the connection settings and the lifecycle.
 */
public interface IBLEModel {
    void setIBLEModelCallBak(IBLEModelCallBack iBLECallBack);

    void setHuaWeiInterval(int minInterval, int maxInterval);

    void addBLEDeviceSupport(int deviceType);

    void onResume(String TAG, String TAG2);

    void onPause();

    void onDestroy();
}
