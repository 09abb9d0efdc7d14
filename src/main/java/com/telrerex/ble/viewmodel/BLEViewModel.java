/*
 * Wires one patch link, one ECG analysis and one sample buffer into a single process-wide object
 * that the check screen drives. Raw patch samples go one by one into the analysis; its filtered
 * and smoothed samples go into the buffer, whose batches reach the screen callback along with the
 * analysis values and the patch's events. The screen's lifecycle calls reach the parts in a set
 * order, and onDestroy drops the shared instance so the next getInstance builds a new one.
 */
package com.telrerex.ble.viewmodel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.telrerex.ble.model.BLEModel;
import com.telrerex.ble.model.DataBufferModel;
import com.telrerex.ble.model.ECGAnalyseModel;
import com.telrerex.ble.protocol.IBLEAnalyseModelCallBack;
import com.telrerex.ble.protocol.IBLEModel;
import com.telrerex.ble.protocol.IBLEModelCallBack;
import com.telrerex.ble.protocol.IBLEViewModel;
import com.telrerex.ble.protocol.IBLEViewModelCallBack;
import com.telrerex.ble.protocol.IDataBufferModel;
import com.telrerex.ble.protocol.IDataBufferModelCallBack;
import com.telrerex.ble.protocol.IECGAnalyseModel;
import com.telrerex.blelibrary.bean.BleDeviceBean;

import java.util.ArrayList;

/**
 * Joins the patch (BLEModel), the analysis (ECGAnalyseModel) and the sample buffer
 * (DataBufferModel): the patch's samples go through the analysis into the buffer, whose batches
 * and the analysis values reach the check screen's callback, as do the patch's events.
 */
public class BLEViewModel implements IBLEViewModel, IBLEModelCallBack, IBLEAnalyseModelCallBack, IDataBufferModelCallBack {
    /**
     * Cleared by onDestroy, after which getInstance creates a fresh object with the pbFilePath
     * then given.
     */
    private static BLEViewModel instance;
    private final IBLEModel bleModel;
    private final IECGAnalyseModel ecgAnalyseModel;
    private final IDataBufferModel dataBufferModel;
    /**
     * Volatile because BLE and timer threads read it while the screen sets or clears it; each
     * forwarder copies it into a local before the null check, so it cannot turn null between check
     * and call.
     */
    private volatile IBLEViewModelCallBack callBack;

    /**
     * pbFilePath is the neural-network file; null takes the bundled one.
     */
    public static IBLEViewModel getInstance(Context context, String pbFilePath) {
        // pbFilePath counts only on the first call after creation or onDestroy; later calls return
        // the existing object and ignore it.
        if (instance == null) {
            synchronized (BLEViewModel.class) {
                if (instance == null)
                    instance = new BLEViewModel(context, pbFilePath);
            }
        }
        return instance;
    }

    public static IBLEViewModel getInstance(Context context) {
        return getInstance(context, null);
    }

    private BLEViewModel(Context context, String pbFilePath) {
        // The analysis and the buffer get this object as callback before the BLE link does, so
        // samples from the patch find both ready.
        ecgAnalyseModel = new ECGAnalyseModel(context);
        ecgAnalyseModel.setIBLEAnalyseModelCallBack(this);
        ecgAnalyseModel.ecgAnalyseModelInit(pbFilePath);
        dataBufferModel = new DataBufferModel();
        dataBufferModel.setIDataBufferModelCallBack(this);
        bleModel = BLEModel.getInstance(context);
        bleModel.setIBLEModelCallBak(this);
    }

    @Override
    public void setIBLEViewModelCallBack(IBLEViewModelCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void addBLEDeviceSupport(int deviceType) {
        bleModel.addBLEDeviceSupport(deviceType);
        // The buffer gets the device type too, as the lead type it batches for.
        dataBufferModel.addBLEDeviceSupport(deviceType);
    }

    @Override
    public void setHuaWeiInterval(int minInterval, int maxInterval) {
        bleModel.setHuaWeiInterval(minInterval, maxInterval);
    }

    @Override
    public int GetAiNeuralNetWorkVersion() {
        return ecgAnalyseModel.GetAiNeuralNetWorkVersion();
    }

    @Override
    public int GetAiNeuralNetWorkPBVersion() {
        return ecgAnalyseModel.GetAiNeuralNetWorkPBVersion();
    }

    @Override
    public void ecgAnalyzeSdkStart(String filePath) {
        ecgAnalyseModel.ecgAnalyzeSdkStart(filePath);
    }

    @Override
    public void ecgAnalyzeSdkStop() {
        ecgAnalyseModel.ecgAnalyzeSdkStop();
    }

    @Override
    public String ecgAnalyzeSdkCheckMakeReportFileEx() {
        return ecgAnalyseModel.ecgAnalyzeSdkCheckMakeReportFileEx();
    }

    @Override
    public String ecgSympEngine(String reportStr) {
        return ecgAnalyseModel.ecgSympEngine(reportStr);
    }

    @Override
    public void setMode(int index) {
        // Index 0 to 3 maps to NORMAL, CHECK, DRIFT and NATURAL by enum order; any other index
        // throws ArrayIndexOutOfBoundsException.
        ecgAnalyseModel.ecgAnalyzeSdkSetMode(IECGAnalyseModel.ECGMode.values()[index]);
    }

    @Override
    public void onResume(String mac, String name) {
        // The buffer resumes before the link so it is ready when samples start; onPause stops them
        // in reverse order.
        dataBufferModel.onResume(mac, name);
        bleModel.onResume(mac, name);
    }

    @Override
    public void onPause() {
        bleModel.onPause();
        dataBufferModel.onPause();
    }

    @Override
    public void onDestroy() {
        // The callback is cleared first, so events that arrive while the parts shut down reach no
        // screen.
        callBack = null;
        bleModel.onDestroy();
        dataBufferModel.onDestroy();
        ecgAnalyseModel.ecgAnalyzeSdkStop();
        synchronized (BLEViewModel.class) {
            // Dropping the instance lets the next getInstance build a new analysis and buffer.
            instance = null;
        }
    }

    @Override
    public void onBLEDeviceFound() {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.onBLEDeviceFound();
    }

    @Override
    public void bleModelCallBackConnect() {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.onConnect();
    }

    @Override
    public void bleModelCallBackDisconnect() {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.onDisconnect();
    }

    @Override
    public void bleModelCallBackBattery(String name, String state) {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.onDeviceBattery(name, state);
    }

    @Override
    public void bleModelCallBackUpdateDevInfo(String name, BleDeviceBean bleDeviceBean) {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.onDeviceInfo(name, bleDeviceBean);
    }

    @Override
    public void bleModelCallBackFoundNotBoundDevice(String name, BluetoothDevice bluetoothDevice) {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.bleViewModelCallBackFoundNotBondDevice(name, bluetoothDevice);
    }

    /**
     * Each raw sample goes into the analysis, whose filtered output reaches the buffer.
     */
    @Override
    public void bleModelCallBackECGHeart(String name, int[] heartData, int len) {
        // Only the first len entries are read; for len 3 and an array of 20, samples 0 to 2 go in.
        for (int i = 0; i < len; i++) {
            ecgAnalyseModel.ecgAnalyseModelDataInput(heartData[i]);
        }
    }

    @Override
    public void bleModelCallBackTypeDouble(String name, int type, double value) {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.onTypeDouble(name, type, value);
    }

    @Override
    public void bleAnalyseModelCallBackData(IECGAnalyseModel model, int data) {
        // Filtered samples are not sent to the screen one by one; the buffer batches them for
        // onECGDataArray.
        dataBufferModel.addData(data);
    }

    @Override
    public void bleAnalyseModelCallBackDataAnalyse(IECGAnalyseModel model, int type, int value) {
        IBLEViewModelCallBack cb = callBack;
        if (cb != null) cb.onECGDataAnalysis(type, value);
    }

    /**
     * No outside filter here: the SDK's filter input comes straight back as its output.
     */
    @Override
    public void bleAnalyseModelCallBackThirdPartFilterInput(IECGAnalyseModel model, double input) {
        model.thirdPartFilterOutput(input);
    }

    @Override
    public void bleAnalyseModelCallBackSmoothData(IECGAnalyseModel model, int data) {
        // Smoothed samples go into the same buffer as filtered ones, so a batch holds both in
        // arrival order.
        dataBufferModel.addData(data);
    }

    @Override
    public void dataBufferModelCallBack(ArrayList<Integer> data) {
        IBLEViewModelCallBack cb = callBack;
        // Runs on the buffer's timer thread, so the screen must switch threads itself before
        // touching views.
        if (cb != null) cb.onECGDataArray(data);
    }
}
