/*
 * Keeps one process-wide bridge between the Bluetooth manager and a single listener. On first use
 * it obtains the BLEManager and registers its two listener objects with it. Status and data events
 * that arrive there are forwarded to whatever IBLEModelCallBack was last set, and are dropped
 * while none is set. Lifecycle and configuration calls go straight through to the manager.
 * onDestroy clears the singleton, so the next getInstance builds and registers a fresh one.
 */
package com.telrerex.ble.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.telrerex.ble.protocol.IBLEModel;
import com.telrerex.ble.protocol.IBLEModelCallBack;
import com.telrerex.blelibrary.BLEManager;
import com.telrerex.blelibrary.bean.BleDeviceBean;
import com.telrerex.blelibrary.itf.BLEDataInterface;
import com.telrerex.blelibrary.itf.BLEStatusInterface;

public class BLEModel implements IBLEModel {
    private static BLEModel bleModel;//单例
    private BLEManager bleManager;//蓝牙管理类
    private IBLEModelCallBack iBLECallBack;//蓝牙管理类回调

    /**
     * The context is used only when the instance is first built; later calls return the existing
     * object and ignore it.
     */
    public static BLEModel getInstance(Context context) {
        if (bleModel == null) {
            synchronized (BLEModel.class) {
                if (bleModel == null)
                    bleModel = new BLEModel(context);
            }
        }
        return bleModel;
    }

    private BLEModel(Context context) {
        bleManager = BLEManager.getInstace(context);
        // The two listener fields below are initialised before this constructor body runs, so they
        // are already non-null when they are registered here.
        bleManager.setBleStatusInterface(bleStatusInterface);
        bleManager.setBleDataInterface(bleDataInterface);
    }

    private BLEStatusInterface bleStatusInterface = new BLEStatusInterface() {

        @Override
        public void onBLEDeviceFound() {
            if (iBLECallBack != null)
                iBLECallBack.onBLEDeviceFound();
        }

        @Override
        public void onIsBLEEnable(boolean isBLEEnable) {

        }

        @Override
        public void onBLEConnect() {
            if (iBLECallBack != null)
                iBLECallBack.bleModelCallBackConnect();
        }

        @Override
        public void onBLEDisConnect() {
            if (iBLECallBack != null)
                iBLECallBack.bleModelCallBackDisconnect();
        }

        @Override
        public void onBLEConnectError(int reason) {

        }
    };
    private BLEDataInterface bleDataInterface = new BLEDataInterface() {

        @Override
        public void CallBackBatteryState(String name, String state) {
            if (iBLECallBack != null)
                iBLECallBack.bleModelCallBackBattery(name, state);
        }

        @Override
        public void CallBackUpdateDevInfo(String name, BleDeviceBean bleDeviceBean) {
            if (iBLECallBack != null)
                iBLECallBack.bleModelCallBackUpdateDevInfo(name,bleDeviceBean);
        }

        @Override
        public void CallBackFoundNotBoundDevice(String name, BluetoothDevice bluetoothDevice) {
            if (iBLECallBack != null)
                iBLECallBack.bleModelCallBackFoundNotBoundDevice(name, bluetoothDevice);
        }

        @Override
        public void CallBackEcgHeartDataFunc(String name, int[] heartData) {
            // The array length is passed along as the sample count, so the listener gets the
            // samples and their number together.
            if (iBLECallBack != null)
                iBLECallBack.bleModelCallBackECGHeart(name, heartData, heartData.length);
        }

        @Override
        public void CallBackTypeDouble(String name, int type, double value) {
            if (iBLECallBack != null)
                iBLECallBack.bleModelCallBackTypeDouble(name,type, value);
        }


    };

    @Override
    public void setIBLEModelCallBak(IBLEModelCallBack iBLECallBack) {
        // Replaces any previous listener; passing null silences every forwarded event, since each
        // forwarder checks for null first.
        this.iBLECallBack = iBLECallBack;
    }

    /**
     * 设置华为手机蓝牙连接参数（最小和最大连接间隔）
     */
    @Override
    public void setHuaWeiInterval(int minInterval,int maxInterval){
        // Both values are narrowed to short, so anything outside -32768..32767 wraps; for example,
        // 40000 becomes -25536.
        bleManager.SetMinAndMaxInterval((short)minInterval, (short)maxInterval);
    };

    @Override
    public void addBLEDeviceSupport(int deviceType) {
        bleManager.SyncRegSupportedDev(deviceType);
    };

    @Override
    public void onResume(String mac, String name) {
        bleManager.onResume(mac, name);

    }

    @Override
    public void onPause() {
        bleManager.onPause();
    }

    @Override
    public void onDestroy() {
        if (bleManager != null)
            bleManager.onDestroy();
        // Clearing the static reference lets a later getInstance construct a new model, which
        // registers its listeners with the manager again.
        bleModel = null;
    }


}
