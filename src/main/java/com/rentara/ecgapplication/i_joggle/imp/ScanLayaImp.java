/*
 * Scans for Bluetooth LE devices and reports the first one named exactly "Laya Technology" through
 * a ScanCallBack, or reports a timeout, Bluetooth being off or an adapter error. initMainActivity
 * must run first to set the adapter and callback. startScan then stops any earlier scan, arms a
 * handler timeout message and starts a platform scan with the callback class that matches the API
 * level. Each incoming result passes a name check and the isFoundDevice flag; the first match
 * cancels the timeout, stops the scan and calls ScanResult. If no match arrives before scanTimeout
 * elapses, the handler stops the scan and calls scanTimeout.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.ScanLayaItf;
import com.rentara.ecgapplication.utils.LogUtils;

import java.util.List;

public class ScanLayaImp implements ScanLayaItf {
    /**
     * Set only in initMainActivity; getAdapter returns null on hardware without Bluetooth, which
     * startScan reports as bluetoothError.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private String TAG = "ScanLayaImp============";
    /**
     * Used below API 21; the same instance must go to both startLeScan and stopLeScan so the
     * platform can match the stop to the scan.
     */
    private MyLeScanCallback myLeScanCallBack = new MyLeScanCallback();
    /**
     * Created on first need and then reused, so stopScan passes the same object that startScan
     * registered.
     */
    private MyScanCallback myScanCallBack;
    private ScanSettings scanSettings;
    //whether found device
    private boolean isFoundDevice = false;
    /**
     * Holds the object ProxyUtils.getProxy returns for a new ScanLayaImp; getInstance fills it
     * once under the class lock.
     */
    public static ScanLayaItf scanLayaItf;

    public static ScanLayaItf getInstance() {
        if (scanLayaItf == null) {
            synchronized (ScanLayaImp.class) {
                if (scanLayaItf == null) {
                    scanLayaItf = (ScanLayaItf) ProxyUtils.getProxy(new ScanLayaImp(), true);
                }
            }
        }
        return scanLayaItf;
    }

    /**
     * Must run before startScan: it stores the callback and the adapter that the scan, stop and
     * timeout paths all read.
     */
    @Override
    public void initMainActivity(Context activity, ScanCallBack callBack) {
        bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        this.callBack = callBack;
    }


    @Override
    public void startScan() {
        // On API 21+ starting a scan with a callback that is already registered fails with
        // SCAN_FAILED_ALREADY_STARTED, so stopping first lets startScan be called again while a
        // scan is running.
        Log.i(TAG, "startScan=========");
        //must stop scan
        stopScan();
        // The early returns below happen before the timer is armed, so only the callback reports
        // these cases.
        if (null == bluetoothManager || null == bluetoothAdapter) {
            Log.i(TAG, "---------bluetoothError()");
            callBack.bluetoothError();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            callBack.bleNotOpen();
            Log.i(TAG, "---------ble not open");
            return;
        }
        // Rearms the timer: with the default 30000 ms, scanTimeout fires 30 s from now unless
        // scanedDevice removes the message first. It is armed before the scan starts, so even if
        // no scanner is obtained below, the attempt still ends with scanTimeout.
        handler.removeMessages(MSG_SCAN_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, scanTimeout);
        // Reset here so a match from this scan can be reported even after an earlier scan found
        // one.
        isFoundDevice = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "---------startLeScan:Build.VERSION.SDK_INT < 21:");
            //4.3-4.4
            bluetoothAdapter.startLeScan(myLeScanCallBack);
        } else {
            Log.i(TAG, "---------startLeScan:Build.VERSION.SDK_INT >= 21:");
            //5.0+
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            if (myScanCallBack == null) {
                myScanCallBack = new MyScanCallback();
            }
            // Can return null, for example if Bluetooth turns off after the isEnabled check above.
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                // A null filter list reports every advertising device; the name check happens in
                // MyScanCallback.
                bluetoothLeScanner.startScan(null, scanSettings, myScanCallBack);
            } else {
                Log.i(TAG, "---------can not start scan");
            }
        }
        Log.i(TAG, "-----------------------------------");
        Log.i(TAG, "start scan");
    }

    /**
     * Bluetooth adapter callback below Android 5.0
     */
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (null == device) {
                Log.i(TAG, "---------device_horizontal == null-------");
                return;
            }
            //回到activity UI上显示
            if (!isFoundDevice && !TextUtils.isEmpty(device.getName()) && "Laya Technology".equals(device.getName())) {
                // Only an exact, case-sensitive name match counts, and only while isFoundDevice is
                // false, so later results from the same scan are ignored.
                scanedDevice(device);
            }
            Log.i(TAG, "---------MyLeScanCallback---------::onLeScan:" + device.getAddress() + ",name:" + device.getName() + ",rssi:" + rssi);
        }
    }

    /**
     * scanCallback in 5.0 and latter
     */
    @SuppressLint("NewApi")
    private class MyScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result == null) {
                Log.i(TAG , "---------result == null-------");
                return;
            }
            // A result may come without a scan record.
            Log.i(TAG, "---------MyScanCallback---------::onScan:" + result.getDevice().getAddress() + ",name:" + result.getDevice().getName() + ",rssi:" + result.getRssi() + ",scanRecord:" + (result.getScanRecord() == null ? null : result.getScanRecord().getBytes()));
            //回到activity UI上显示
            if (!isFoundDevice && !TextUtils.isEmpty(result.getDevice().getName()) && "Laya Technology".equals(result.getDevice().getName())) {
                // Same name rule as MyLeScanCallback; both scan paths converge on scanedDevice.
                scanedDevice(result.getDevice());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.i(TAG, "===============onScanFailed============" + errorCode);
            // Only SCAN_FAILED_APPLICATION_REGISTRATION_FAILED stops the scan, and the caller is not
            // told; other failures leave the timeout to fire.
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {//application registration failed
                stopScan();
                Log.i(TAG, "---------bluetoothError()");
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results go only to the base class and are never name-checked; the settings
            // built in startScan set no report delay, so results arrive through onScanResult.
            super.onBatchScanResults(results);
        }
    }

    /**
     * found one device
     *
     * @param device
     */
    private void scanedDevice(final BluetoothDevice device) {
        //found the device,so remove the timer out message
        handler.removeMessages(MSG_SCAN_TIMEOUT);
        // Set before stopScan and the callback so results still in flight fail the isFoundDevice
        // check.
        isFoundDevice = true;
        //end search
        stopScan();
        // Runs on whatever thread delivered the matching scan result.
        callBack.ScanResult(device);
    }


    /**
     * Called from startScan, scanedDevice, the timeout handler and onScanFailed. It always cancels
     * the pending timeout; the platform stop is skipped when the adapter is null or disabled.
     */
    synchronized public void stopScan() {
        Log.i(TAG, "stopScan==========");
        handler.removeMessages(MSG_SCAN_TIMEOUT);
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //4.3-4.4
                bluetoothAdapter.stopLeScan(myLeScanCallBack);
            } else {
                //5.0+
                if (myScanCallBack == null) {
                    // Created here too so stopScan never passes null when it runs before any API
                    // 21+ scan has started.
                    myScanCallBack = new MyScanCallback();
                }
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(myScanCallBack);
                } else {
                    Log.i(TAG, "stopScan==========can not stop scan");
                }
            }
        } else {
            Log.e(TAG, "mBluetoothAdapter is null!! dont crash!!!!!");
        }
    }

    private final int MSG_SCAN_TIMEOUT = 1;
    /**
     * Milliseconds; 30000 is 30 s.
     */
    private int scanTimeout = 30000;

    /**
     * Handler() binds to the Looper of the thread that constructs this object, so timeout handling
     * runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached only when scanedDevice has not removed this message, that is, no
                // matching device arrived in time.
                case MSG_SCAN_TIMEOUT:
                    LogUtils.i(TAG, "MSG_SCAN_TIMEOUT==============");
                    stopScan();
                    callBack.scanTimeout();
                    break;
            }
        }
    };


    /**
     * bleNotOpen and bluetoothError are reported before any scan starts; otherwise the normal
     * outcomes are ScanResult with the first matching device, or scanTimeout.
     */
    public interface ScanCallBack {
        void bleNotOpen();

        void bluetoothError();

        void scanTimeout();

        void ScanResult(BluetoothDevice device);
    }

    /**
     * Set by initMainActivity and read on every reporting path.
     */
    private ScanCallBack callBack;

    @Override
    public void setScanTimeout(int timeout) {
        // Read when startScan arms the timer, so a message already queued keeps its old delay;
        // zero or a negative value makes the timeout fire on the handler's next pass, since
        // Handler treats negative delays as 0.
        this.scanTimeout = timeout;
    }
}
