package com.telrerex.ble.protocol;

/**
 * The results of the ECG analysis: filtered samples and the analysis values by type.
 */
public interface IBLEAnalyseModelCallBack {
    /**
     * BLEViewModel sends both this output and the smoothed output into one buffer.
     */
    void bleAnalyseModelCallBackData(IECGAnalyseModel model, int data);

    void bleAnalyseModelCallBackDataAnalyse(IECGAnalyseModel model, int type, int value);

    /**
     * BLEViewModel passes input straight back through model.thirdPartFilterOutput.
     */
    void bleAnalyseModelCallBackThirdPartFilterInput(IECGAnalyseModel model, double input);

    void bleAnalyseModelCallBackSmoothData(IECGAnalyseModel model, int data);
}
