package com.rentara.ecgapplication.i_joggle.imp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.i_joggle.joggle.BindNIBPDeviceItf;

import java.util.HashSet;
import java.util.Set;

/**
 * Scans for blood-pressure cuffs to bind ("YMETECH", "BP") for SCAN_TIME_PERIOD, each cuff once.
 */
public class BindNIBPDeviceImp implements BindNIBPDeviceItf {

    /**
     * Told on the main thread.
     */
    public interface BindBPCallback {
        void foundDevice(BluetoothDevice device, String macBefore);

        void scanFinished();

        void bleNotOpen();
    }

    private static volatile BindNIBPDeviceItf instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> found = new HashSet<>();
    private BindBPCallback callback;
    private String macBefore;
    private boolean isScanning;

    public static BindNIBPDeviceItf getInstance() {
        if (instance == null) {
            synchronized (BindNIBPDeviceImp.class) {
                if (instance == null) {
                    instance = new BindNIBPDeviceImp();
                }
            }
        }
        return instance;
    }

    @Override
    public void initMainActivity(Context context, BindBPCallback activityItf) {
        callback = activityItf;
    }

    @Override
    public void startScan(String macBefore) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            callback.bleNotOpen();
            return;
        }
        stopScan();
        this.macBefore = macBefore;
        found.clear();
        isScanning = true;
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        handler.postDelayed(timeout, BloodPresureConstent.SCAN_TIME_PERIOD);
    }

    @Override
    public void stopScan() {
        handler.removeCallbacks(timeout);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (isScanning && adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        isScanning = false;
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            callback.scanFinished();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice device = result.getDevice();
                    if (isScanning && NIBPDetectImp2.isCuff(device) && found.add(device.getAddress())) {
                        callback.foundDevice(device, macBefore);
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(timeout);
        }
    };
}
