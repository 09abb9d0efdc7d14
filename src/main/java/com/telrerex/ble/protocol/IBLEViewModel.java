package com.telrerex.ble.protocol;

/**
 * What the check screen uses of the patch and the analysis.
 */
public interface IBLEViewModel {
    /**
     * Only one callback is held. A new one replaces the old, and null stops delivery.
     */
    void setIBLEViewModelCallBack(IBLEViewModelCallBack callBack);

    void addBLEDeviceSupport(int deviceType);

    void setHuaWeiInterval(int minInterval, int maxInterval);

    int GetAiNeuralNetWorkVersion();

    int GetAiNeuralNetWorkPBVersion();

    void ecgAnalyzeSdkStart(String filePath);

    void ecgAnalyzeSdkStop();

    String ecgAnalyzeSdkCheckMakeReportFileEx();

    String ecgSympEngine(String reportStr);

    /**
     * index: 0 NORMAL, 1 CHECK, 2 DRIFT, 3 NATURAL.
     */
    void setMode(int index);

    /**
     * In BLEViewModel the buffer resumes before the patch and pauses after it.
     */
    void onResume(String mac, String name);

    void onPause();

    void onDestroy();
}
