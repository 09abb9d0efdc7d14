/*
 * Implements IECGAnalyseModel on top of TGLibECG. Only init, raw data input, stop, reset and
 * listener setup do work; every other interface method is empty or returns a constant 0, null or
 * -1. Init creates the library once with ecgCallback, resets it and loads fixed interval and
 * user-profile settings from the fields. Samples then go in through ecgAnalyseModelDataInput. The
 * library's datatype 100 output comes back through ecgCallback and is scaled by zoom before it
 * reaches the listener.
 */
package com.telrerex.ble.model;

import com.neurosky.ecg.TGLibECG;
import com.neurosky.ecg.TGLibECGCallback;
import com.telrerex.ble.protocol.IBLEAnalyseModelCallBack;
import com.telrerex.ble.protocol.IECGAnalyseModel;

import java.util.HashMap;

public class SNECGAnalyseModel implements IECGAnalyseModel {

    private SNECGAnalyseModel model;
    private IBLEAnalyseModelCallBack ibleAnalyseModelCallBack;
    private static final HashMap<Integer, Integer> keyMap = new HashMap();
    static {
        keyMap.put(106, 7);
        keyMap.put(103, 10);
    }
    private TGLibECG libECG;
    private int outputInterval = 30;//输出间隔
    private int heartAgeRecordNumber = 5;//5组数据
    private int threshold = 3;//阈值
    private String user_name="Mary";
    private int weight=65;//重量
    private int height=170;//高度
    private int age=30;//年龄
    private boolean female =true;//性别
    private String path="";


    /**
     * 算法初始化
     */
    @Override
    public void ecgAnalyseModelInit() {
        // ecgCallback is a field initialised at construction, so it is already set when the
        // library is created here; the library is then reused across inits.
        if (libECG == null)
            libECG = new TGLibECG(ecgCallback);
        this.model = this;
        // Runs on every init, so resetAnalyse also resets the library before the settings are
        // applied again.
        libECG.resetECGAnalysis();//分析重置
        libECG.setSignalQualityThreshold(threshold);//信号质量参数
        // All four output settings use the same outputInterval of 30.
        libECG.setHRVOutputInterval(outputInterval);//心率变异性输出间隔

        libECG.setMoodOutputPoint(outputInterval);//情绪输出间隔
        libECG.setHeartAgeOutputPoint(outputInterval);//心脏年龄输出间隔
        // The profile values come from private fields that are set only at declaration. Every init
        // therefore passes the same name, age, sex, height, weight and empty path.
        libECG.setHeartAgeParameters(user_name, age, path);//心脏年龄用户数据
        libECG.setHeartAgeRecordNumber(heartAgeRecordNumber);//心脏年龄用几组数据
        libECG.setStressOutputInterval(outputInterval);//压力值输出间隔
        libECG.setStressParameters(user_name, female, age, height, weight, path);//压力值用户信息
    }

    @Override
    public void ecgAnalyseModelInit(String pbPath) {

    }

    @Override
    public void ecgAnalyzeSdkSetMode(ECGMode mode) {

    }

    @Override
    public void ecgAnalyzeSdkStart(String configPath) {

    }

    @Override
    public void ecgAnalyseModelDataInput(int data) {
        //处理ECG输入数据
        if (libECG != null)
            libECG.requestECGAnalysis(data, 200);
    }

    @Override
    public void ecgAnalyzeSmoothedInput(int input) {

    }

    @Override
    public void thirdPartFilterOutput(double output) {

    }

    @Override
    public void setIBLEAnalyseModelCallBack(IBLEAnalyseModelCallBack ibleAnalyseModelCallBack) {
        this.ibleAnalyseModelCallBack = ibleAnalyseModelCallBack;
    }

    @Override
    public void resetAnalyse(int type) {
        ecgAnalyseModelInit();
    }


    @Override
    public void ecgAnalyzeSdkStop() {
        // Stop only resets the analysis. libECG is kept, so later input is still analysed without
        // another init.
        if (libECG != null)
            libECG.resetECGAnalysis();
    }

    @Override
    public int getUnitsFromMillimeterX(int millimeter, String param) {
        return 0;
    }

    @Override
    public int getUnitsFromMillimeterY(int millimeter, String param) {
        return 0;
    }

    @Override
    public int ecgAnalyzeSdkGetEcgDataLength(String ecgFilePath) {
        return 0;
    }

    @Override
    public void ecgAnalyzeSdkGetEcgDataFromFile(String ecgFilePath, int startSecond, int secondCount, int[] ecgValue, int[] ecgQuality) {

    }

    @Override
    public void ecgAnalyzeSdkCheckMakeReportFile() {

    }

    @Override
    public String ecgAnalyzeSdkCheckMakeReportFileEx() {
        return null;
    }

    @Override
    public void ecgAnalyzeSdkPackReportFile(String ecgFilePath) {

    }

    @Override
    public int GetAiNeuralNetWorkPBVersion() {
        return 0;
    }

    @Override
    public int GetAiNeuralNetWorkVersion() {
        return 0;
    }

    @Override
    public void ecgAnalyzeSdkUnPackReportFile(String ecgFilePath) {

    }

    @Override
    public String ecgSympEngine(String ecgFilePath) {
        return null;
    }

    @Override
    public String GetCurrHeartPrintDeepId(String ecgFilePath) {
        return null;
    }

    @Override
    public int GetMatchedHeartPrintDeepIdIndex(String[] deepIdBank, String[] deepIdUser, String currDeepId) {
        return -1;
    }


    /**
     * Divisor for the smoothed output: with zoom 1 a value of 250 stays 250, and with zoom 2 it
     * becomes 125. It is package-visible and not final.
     */
    float zoom =1;
    public TGLibECGCallback ecgCallback = new TGLibECGCallback() {
        @Override
        public void dataReceived(int datatype, Object param) {
            //类型100为平滑后的心电数据
            if (ibleAnalyseModelCallBack != null && datatype == 100) {
                // The value is converted to float, divided and truncated back to int; for example,
                // 251 with zoom 2 gives 125.
                ibleAnalyseModelCallBack.bleAnalyseModelCallBackSmoothData(model, (int)(((Integer) param).intValue() * 1.0f / zoom));
            }
        }
    };



}
