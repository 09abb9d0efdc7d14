// Stand-in for the telrerex blelibrary's BLEManager (the vendor's library is not served): one
// simulated ECG patch. A scan finds it with its serial and MAC; onResume(mac, name) connects to it
// when the MAC is its own (else it is reported as found but not bound), then it reports its
// device info, battery and lead/USB mode and streams a synthetic ECG at 512 samples/s with the
// heart rate set by setSimulatedHeartRate; onPause disconnects. Tests steer it with the static
// setSimulated* hooks.
package com.telrerex.blelibrary;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telrerex.blelibrary.bean.BleDeviceBean;
import com.telrerex.blelibrary.itf.BLEDataInterface;
import com.telrerex.blelibrary.itf.BLEStatusInterface;
import com.telrerex.blelibrary.tools.BLETools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BLEManager {
    public static final String PATCH_NAME = "rentara ecg2";
    public static final String PATCH_SN = "D4F5130C0001";
    public static final String PATCH_MAC = BLETools.DevSn2Mac(PATCH_SN);
    public static final int SAMPLE_RATE = 512;
    private static final int PACKET = 64;

    private static volatile boolean present = true;
    private static volatile int heartRate = 72;
    private static volatile int battery = 80;
    private static volatile int leadMode = 0;
    private static volatile boolean streaming = true;
    private static volatile int noise = 0;

    /** What a scan reports for the patch it finds. */
    public interface ScanCallBack {
        void onDeviceFound(String name, String mac, String sn, BleDeviceBean info);
    }

    private static volatile BLEManager instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService patch = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "simulated-ecg-patch");
        thread.setDaemon(true);
        return thread;
    });
    private BLEStatusInterface statusInterface;
    private BLEDataInterface dataInterface;
    private ScheduledFuture<?> session;
    private Runnable pendingScan;
    private boolean connected;
    private long sample;
    private int reportedBattery;
    private int reportedMode;
    private short minInterval;
    private short maxInterval;
    private int supportedDev;

    public static void setSimulatedPatchPresent(boolean isPresent) {
        present = isPresent;
    }

    public static void setSimulatedHeartRate(int bpm) {
        heartRate = bpm;
    }

    public static void setSimulatedBattery(int percent) {
        battery = percent;
    }

    /** 0 electrodes (normal), 1 lead cable (USB); a change is reported while connected. */
    public static void setSimulatedLeadMode(int mode) {
        leadMode = mode;
    }

    /** false: the patch stays connected but sends no samples. */
    public static void setSimulatedStreaming(boolean isStreaming) {
        streaming = isStreaming;
    }

    /** Random noise of up to this many microvolts on each sample (0: a clean ECG). */
    public static void setSimulatedNoise(int microvolts) {
        noise = microvolts;
    }

    public static BLEManager getInstace(Context context) {
        if (instance == null) {
            synchronized (BLEManager.class) {
                if (instance == null) {
                    instance = new BLEManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private BLEManager(Context context) {
        this.context = context;
    }

    public void setBleStatusInterface(BLEStatusInterface bleStatusInterface) {
        this.statusInterface = bleStatusInterface;
    }

    public void setBleDataInterface(BLEDataInterface bleDataInterface) {
        this.dataInterface = bleDataInterface;
    }

    public void SetMinAndMaxInterval(short min, short max) {
        minInterval = min;
        maxInterval = max;
    }

    public void SyncRegSupportedDev(int devType) {
        supportedDev = devType;
    }

    /** The simulated patch keeps no mode chosen by the user. */
    public void clearUserChangeMode() {
    }

    /**
     * Scans on the main thread: the patch, when present, is found half a second later.
     */
    public synchronized void startScan(final ScanCallBack callBack) {
        stopScan();
        pendingScan = new Runnable() {
            @Override
            public void run() {
                if (present) {
                    callBack.onDeviceFound(PATCH_NAME, PATCH_MAC, PATCH_SN, deviceInfo());
                }
            }
        };
        mainHandler.postDelayed(pendingScan, 500);
    }

    public synchronized void stopScan() {
        if (pendingScan != null) {
            mainHandler.removeCallbacks(pendingScan);
            pendingScan = null;
        }
    }

    /**
     * Looks for the patch with the MAC: it connects when it is the simulated patch, else the
     * patch is reported as found but not bound. Nothing happens while the patch is absent.
     */
    public synchronized void onResume(final String mac, String name) {
        onPause();
        session = patch.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick(mac);
            }
        }, 300, 1000L * PACKET / SAMPLE_RATE, TimeUnit.MILLISECONDS);
    }

    public synchronized void onPause() {
        if (session != null) {
            session.cancel(false);
            session = null;
        }
        patch.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
    }

    public void onDestroy() {
        onPause();
        stopScan();
    }

    private void tick(String mac) {
        if (!present) {
            disconnect();
            return;
        }
        if (!connected) {
            if (statusInterface != null) {
                statusInterface.onBLEDeviceFound();
            }
            if (!PATCH_MAC.equalsIgnoreCase(mac)) {
                if (dataInterface != null) {
                    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    dataInterface.CallBackFoundNotBoundDevice(PATCH_NAME, manager.getAdapter().getRemoteDevice(PATCH_MAC));
                }
                onPause();
                return;
            }
            connected = true;
            reportedBattery = -1;
            reportedMode = -1;
            if (statusInterface != null) {
                statusInterface.onBLEConnect();
            }
            if (dataInterface != null) {
                dataInterface.CallBackUpdateDevInfo(PATCH_NAME, deviceInfo());
            }
        }
        BLEDataInterface data = dataInterface;
        if (data == null) {
            return;
        }
        if (reportedBattery != battery) {
            reportedBattery = battery;
            data.CallBackBatteryState(PATCH_NAME, String.valueOf(reportedBattery));
        } else if (reportedMode != leadMode) {
            reportedMode = leadMode;
            data.CallBackTypeDouble(PATCH_NAME, 1, reportedMode);
        }
        if (!streaming) {
            return;
        }
        int[] samples = new int[PACKET];
        for (int i = 0; i < PACKET; i++) {
            samples[i] = ecg(sample++) + (int) Math.round((Math.random() * 2 - 1) * noise);
        }
        data.CallBackEcgHeartDataFunc(PATCH_NAME, samples);
    }

    private void disconnect() {
        if (connected) {
            connected = false;
            if (statusInterface != null) {
                statusInterface.onBLEDisConnect();
            }
        }
    }

    /**
     * One sample of a synthetic lead-I ECG in microvolts: P, QRS and T waves as Gaussian bumps
     * in each beat of the set heart rate.
     */
    private static int ecg(long index) {
        double beat = 60.0 / Math.max(1, heartRate);
        // A fast beat shortens the waves with it.
        double t = (index / (double) SAMPLE_RATE) % beat / Math.min(1, beat / 0.8);
        double value = bump(t, 0.10, 0.025, 150) + bump(t, 0.18, 0.008, -120) + bump(t, 0.20, 0.010, 1200)
                + bump(t, 0.22, 0.008, -250) + bump(t, 0.40, 0.040, 300);
        return (int) Math.round(value);
    }

    private static double bump(double t, double centre, double width, double height) {
        double x = (t - centre) / width;
        return height * Math.exp(-x * x / 2);
    }

    private static BleDeviceBean deviceInfo() {
        BleDeviceBean info = new BleDeviceBean();
        info.setDevfwver("210");
        info.setDevmode("Z3518A");
        info.setDevmanuid("00001");
        info.setDevtype("30000");
        info.setDevHdver("20000");
        return info;
    }
}
