package com.telrerex.ble.protocol;

/**
 * Buffers single samples and hands them out in batches, refreshTimes batches a second.
 */
public interface IDataBufferModel {
    void setIDataBufferModelCallBack(IDataBufferModelCallBack iDataBufferModelCallBack);

    void addBLEDeviceSupport(int ecgLeadType);

    /**
     * times is the number of batches per second: 25 gives one batch every 40 ms.
     */
    void setRefreshTimes(int times);

    void addData(int singleData);

    void onResume(String mac, String name);

    void onPause();

    void onDestroy();
}
