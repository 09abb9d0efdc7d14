/*
 * Runs one Bluetooth LE scan at a time through BLEManager, bounded by a timeout on the main
 * thread. startScan first checks that the adapter is on, ends any earlier scan, arms a timeout
 * that stops scanning and reports null, and then starts the scan. The first device found stops the
 * scan and cancels the timeout, has its details written to shared preferences and is reported as a
 * map with three entries. The timeout field doubles as the flag that a scan is running, which
 * stopScan tests and clears.
 */
package com.rentara.ecgapplication.bean;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentara.ecgapplication.app.ECGApplication;
import com.telrerex.blelibrary.BLEManager;
import com.telrerex.blelibrary.bean.BleDeviceBean;

import java.util.HashMap;

/**
 * Scans for an ECG patch. The first one found is handed back with its name, serial and MAC, and
 * its device info is kept in "devinfo_sharedpreference" for the binding; none within the scan
 * time hands back null.
 */
public class ScanBean {
    /**
     * Ten seconds (10 * 1000 ms) before the timeout reports that no device was found.
     */
    private static final long SCAN_TIME = 10 * 1000;

    public interface ScanBeanCallBack {
        void getResult(HashMap<String, String> device);

        void blutoothError();
    }

    /** When the last scan stopped. */
    public long stopTime;
    private final Context context;
    /**
     * Bound to the main looper, so the timeout callback runs on the UI thread whichever thread
     * called startScan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a scan is running.
     */
    private Runnable timeout;

    public ScanBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startScan(final ScanBeanCallBack callBack) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager, a missing adapter or a switched-off adapter all report blutoothError
        // and return before any timeout is armed or any scan starts.
        if (manager == null || manager.getAdapter() == null || !manager.getAdapter().isEnabled()) {
            callBack.blutoothError();
            return;
        }
        // Ends any scan still running, so an old timeout cannot fire during the new scan.
        stopScan();
        timeout = new Runnable() {
            @Override
            public void run() {
                // Stopping first clears the timeout field, then the caller gets null to mean
                // nothing was found within SCAN_TIME.
                stopScan();
                callBack.getResult(null);
            }
        };
        // The timeout is armed before the scan starts, so a scan that never finds anything still
        // ends.
        handler.postDelayed(timeout, SCAN_TIME);
        BLEManager.getInstace(context).startScan(new BLEManager.ScanCallBack() {
            @Override
            public void onDeviceFound(String name, String mac, String sn, BleDeviceBean info) {
                // Stops scanning and removes the pending timeout before reporting, so this scan
                // does not also deliver the null result.
                stopScan();
                // apply() writes in the background, so this callback does not wait for the disk;
                // the current user id is stored next to the device details.
                context.getSharedPreferences("devinfo_sharedpreference", Context.MODE_PRIVATE).edit()
                        .putString("devinfo_userid", ECGApplication.getSPUID())
                        .putString("devinfo_devname", name)
                        .putString("devinfo_devmacadd", mac)
                        .putString("devinfo_devsn", sn)
                        .putString("devinfo_hdversion", info.getDevHdver())
                        .putString("devinfo_modeltype", info.getDevtype())
                        .putString("devinfo_mfname", info.getDevmanuid())
                        .putString("devinfo_modelnum", info.getDevmode())
                        .putString("devinfo_fwversion", info.getDevfwver())
                        .apply();
                // Only name, serial and MAC go back to the caller, under these three keys;
                // hardware, firmware, model and manufacturer details are kept only in the
                // preferences.
                HashMap<String, String> device = new HashMap<>();
                device.put("deviceName", name);
                device.put("deviceSn", sn);
                device.put("deviceMacAddress", mac);
                callBack.getResult(device);
            }
        });
    }

    public void stopScan() {
        // Acts only while a scan is running, so a second call has no further effect and stopTime
        // marks only real stops.
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
            BLEManager.getInstace(context).stopScan();
            // Wall-clock milliseconds at the moment the scan was stopped.
            stopTime = System.currentTimeMillis();
        }
    }
}
