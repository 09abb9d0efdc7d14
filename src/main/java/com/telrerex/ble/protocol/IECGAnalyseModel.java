/*
 * Declares the ECG analysis engine: it is initialised, set to a mode, started for an ECG id, fed
 * samples one by one, and reports samples and results through its callback. Other methods read
 * recorded data back, build, pack and unpack reports, convert millimetres to units and match
 * heart-print ids.
 */
package com.telrerex.ble.protocol;

/**
 * The ECG analysis: samples in, real-time results and the report out.
 */
public interface IECGAnalyseModel {

    /**
     * The analysis modes, in the order of the check screen's mode menu.
     */
    enum ECGMode {
        /**
         * Each value equals the ordinal, so BLEViewModel.setMode can pick a mode by
         * values()[index].
         */
        NORMAL(0), CHECK(1), DRIFT(2), NATURAL(3);

        private final int value;

        ECGMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void ecgAnalyseModelInit();

    void ecgAnalyseModelInit(String pbPath);

    void resetAnalyse(int type);

    void setIBLEAnalyseModelCallBack(IBLEAnalyseModelCallBack iBLECallBack);

    void ecgAnalyzeSdkSetMode(ECGMode mode);

    void ecgAnalyzeSdkStart(String ECG_ID);

    void ecgAnalyzeSdkStop();

    void ecgAnalyseModelDataInput(int data);

    void ecgAnalyzeSmoothedInput(int data);

    /**
     * Takes back the value given out by the third-party filter input callback; BLEViewModel
     * returns it unchanged.
     */
    void thirdPartFilterOutput(double output);

    int getUnitsFromMillimeterX(int millimeter, String param);

    int getUnitsFromMillimeterY(int millimeter, String param);

    int ecgAnalyzeSdkGetEcgDataLength(String ECG_ID);

    void ecgAnalyzeSdkGetEcgDataFromFile(String ECG_ID, int startTime, int fetchSamples, int[] ecgData, int[] ecgQuality);

    void ecgAnalyzeSdkCheckMakeReportFile();

    String ecgAnalyzeSdkCheckMakeReportFileEx();

    void ecgAnalyzeSdkPackReportFile(String ECG_ID);

    void ecgAnalyzeSdkUnPackReportFile(String path);

    String ecgSympEngine(String filePath);

    int GetAiNeuralNetWorkPBVersion();

    int GetAiNeuralNetWorkVersion();

    String GetCurrHeartPrintDeepId(String EcgFilePath);

    int GetMatchedHeartPrintDeepIdIndex(String[] deepId, String[] userId, String currDeepId);
}
