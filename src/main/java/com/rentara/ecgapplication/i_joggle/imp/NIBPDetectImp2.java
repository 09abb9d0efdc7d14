/*
 * Runs the cuff as a state machine on the main thread: GATT and scan callbacks post their work to
 * handler, which also fires every timer through onTimer. connect tries the bound address first and
 * falls back to a scan on timeout. Once the GATT is up, services are discovered, notifications
 * enabled and a state command written, and the link counts as connected only when the cuff's state
 * frame comes back. Notified bytes pass through received, which cuts frames for frame, which
 * updates isConnect and isDetecting and tells BPCallback. linkLost clears the link and, unless
 * reconnecting is off, schedules another connect.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.NIBPResultBean;
import com.rentara.ecgapplication.i_joggle.joggle.BPCallback;
import com.rentara.ecgapplication.i_joggle.joggle.NIBPDetectItf;
import com.rentara.ecgapplication.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The blood-pressure cuff over BLE: BloodPresureConstent's service 0xfff0, notifications on 0xfff1
 * (enabled through its descriptor 0x2902), commands written to 0xfff2.
 * <p>
 * Commands, one byte each: 0x0A (COMMAND_STATE) asks the cuff's state, 0x01 (COMMAND_START) starts a
 * measurement, 0xFF (COMMAND_STOP) stops it, 0x0B (COMMAND_ACK) acknowledges a result.
 * <p>
 * BloodPresureConstent gives no frame layout; the cuff's frames, shared with the simulated cuff of
 * the tests, are: 0xAA, type, n, n payload bytes, then the low byte of the sum of type, n and the
 * payload. A frame may come split over several notifications, or several in one; bytes before
 * 0xAA, frames with a wrong sum and unknown types are dropped. Types: 0x0A state (battery %),
 * 0x01 measuring, 0x02 live pressure (2 bytes, mmHg), 0x03 result (systolic, diastolic, heart rate,
 * 2 bytes each), 0x04 error (code), 0xFF stopped. Numbers are big-endian.
 */
public class NIBPDetectImp2 implements NIBPDetectItf {
    private static final String TAG = "NIBPDetectImp2";
    public static final int FRAME_HEAD = 0xAA;
    public static final int TYPE_STATE = 0x0A;
    public static final int TYPE_DETECTING = 0x01;
    public static final int TYPE_PRESSURE = 0x02;
    public static final int TYPE_RESULT = 0x03;
    public static final int TYPE_ERROR = 0x04;
    public static final int TYPE_STOPPED = 0xFF;
    /**
     * Battery percent below which a state frame reports lowBattery: 19 reports it, 20 does not.
     */
    private static final int LOW_BATTERY = 20;

    private static volatile NIBPDetectItf instance;

    /**
     * Bound to the main looper, so timers and posted callback work all run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onTimer(msg.what);
        }
    };
    /**
     * Holds bytes between notifications until they form whole frames; emptied whenever the GATT is
     * closed.
     */
    private final ByteArrayOutputStream frames = new ByteArrayOutputStream();
    private Context context;
    private BPCallback callback;
    private BluetoothGatt gatt;
    /**
     * Becomes true only when a state frame arrives, not on the GATT connect itself.
     */
    private boolean isConnect;
    private boolean isDetecting;
    /**
     * With isDisconnect, gates automatic reconnects: a scan timeout or a lost link reconnects only
     * when this is true and isDisconnect is false.
     */
    private boolean isReconnect = true;
    private boolean isDisconnect;
    private boolean isScanning;

    public static NIBPDetectItf getInstance() {
        if (instance == null) {
            synchronized (NIBPDetectImp2.class) {
                if (instance == null) {
                    // Callers get the proxy that ProxyUtils.getProxy returns, typed as
                    // NIBPDetectItf.
                    instance = (NIBPDetectItf) ProxyUtils.getProxy(new NIBPDetectImp2(), true);
                }
            }
        }
        return instance;
    }

    @Override
    public void initMainActivity(Context mainActivity, BPCallback bpCallback) {
        // Application context, so the GATT link holds no activity.
        context = mainActivity.getApplicationContext();
        callback = bpCallback;
    }

    /**
     * Connects to the bound cuff by its address; when that fails within CONNECTMODE_MAC_PERIOD,
     * scans, and the screen connects again on the bound cuff's scan result.
     */
    @Override
    public void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // initMainActivity must already have run, because callback is used here with no null
            // check.
            callback.bleError();
            return;
        }
        if (!adapter.isEnabled()) {
            callback.bleNotOpen();
            return;
        }
        // A new connect request turns automatic reconnects back on after an earlier full stop.
        isDisconnect = false;
        isReconnect = true;
        // When already connected, it only reports connected again; no new link is made.
        if (isConnect) {
            callback.connected();
            return;
        }
        stopScan();
        BleDeviceBean bound = BindDeviceImp.getInstance().getBindDeviceWithType(BloodPresureConstent.BP_TYPE);
        String mac = bound == null ? null : bound.getMacaddr();
        // No bound cuff, or a malformed address, goes straight to scanning.
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            startScan();
            return;
        }
        // Closes any earlier GATT first, so the identity checks in the callbacks ignore anything
        // it still reports.
        closeGatt();
        LogUtils.i(TAG, "connect by mac " + mac);
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
        // Removed before being sent so only one address timeout is pending; a state frame cancels
        // it.
        handler.removeMessages(BloodPresureConstent.MSG_START_CONNECT);
        handler.sendEmptyMessageDelayed(BloodPresureConstent.MSG_START_CONNECT, BloodPresureConstent.CONNECTMODE_MAC_PERIOD);
    }

    @Override
    public void startDetect() {
        // Without a link it only starts connecting; startDetect has to be called again once
        // connected.
        if (!isConnect) {
            connect();
            return;
        }
        write(BloodPresureConstent.COMMAND_START);
        // Starts the command timeout, which later frames re-arm.
        watch();
    }

    /**
     * Stops a measurement; with fully, the cuff is let go too and not reconnected.
     */
    @Override
    public void stopDetect(boolean fully) {
        // When connected and measuring, the stop command goes out and detectStop follows with the
        // cuff's stopped frame. Otherwise detectStop is called at once, unless fully is set.
        if (isConnect && isDetecting) {
            write(BloodPresureConstent.COMMAND_STOP);
            isDetecting = false;
        } else if (!fully && callback != null) {
            callback.detectStop();
        }
        // Cancels the command timeout so no detectTimeout arrives after the stop.
        handler.removeMessages(BloodPresureConstent.MSG_COMMAND);
        if (fully) {
            disconnect(false);
        }
    }

    /**
     * Drops the link; with reconnect, it is made again RESTART ms later.
     */
    @Override
    public void disconnect(boolean reconnect) {
        // isDisconnect set to true blocks the reconnect that linkLost would schedule.
        isDisconnect = !reconnect;
        BluetoothGatt current = gatt;
        if (current != null) {
            current.disconnect();
            // Runs linkLost now instead of waiting for the disconnect callback; when that callback
            // comes, gatt is null and it is ignored.
            linkLost(current);
        }
    }

    @Override
    public boolean getIsConnect() {
        return isConnect;
    }

    @Override
    public void setIsDisconnect(boolean disconnected) {
        isDisconnect = disconnected;
    }

    @Override
    public void setIsReconnect(boolean reconnect) {
        isReconnect = reconnect;
        // Turning reconnect off also cancels a reconnect that is already scheduled.
        if (!reconnect) {
            handler.removeMessages(BloodPresureConstent.MSG_DETECT_AGAIN);
        }
    }

    @Override
    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.bleNotOpen();
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.bleDisabled();
            return;
        }
        // Stopping first removes any pending scan timeout, so a restarted scan gets one fresh
        // CONNECTMODE_SCAN_PERIOD.
        stopScan();
        isScanning = true;
        scanner.startScan(scanCallback);
        handler.sendEmptyMessageDelayed(BloodPresureConstent.MSG_SCAN_TIME_OUT, BloodPresureConstent.CONNECTMODE_SCAN_PERIOD);
    }

    @Override
    public void stopScan() {
        handler.removeMessages(BloodPresureConstent.MSG_SCAN_TIME_OUT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scanner is told to stop only while a scan runs and the adapter can still give a
        // scanner.
        if (isScanning && adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        isScanning = false;
    }

    /**
     * Clears the pending timers: connect, scan, command and reconnect.
     */
    @Override
    public void removeMessages() {
        handler.removeMessages(BloodPresureConstent.MSG_START_CONNECT);
        handler.removeMessages(BloodPresureConstent.MSG_SCAN_TIME_OUT);
        handler.removeMessages(BloodPresureConstent.MSG_COMMAND);
        handler.removeMessages(BloodPresureConstent.MSG_COMMAND_A);
        handler.removeMessages(BloodPresureConstent.MSG_DETECT_AGAIN);
    }

    /**
     * Whether a scanned device is one of the cuffs: "YMETECH", or "BP" (Maibobo).
     */
    public static boolean isCuff(BluetoothDevice device) {
        String name = device.getName();
        return BloodPresureConstent.YME_NAME.equals(name) || BloodPresureConstent.MBB_NAME.equals(name);
    }

    private void onTimer(int what) {
        switch (what) {
            case BloodPresureConstent.MSG_START_CONNECT:
                // The bound cuff did not answer by its address: look for it.
                closeGatt();
                startScan();
                break;
            case BloodPresureConstent.MSG_SCAN_TIME_OUT:
                stopScan();
                // When a scan led to no link, this returns to the address connect, which scans
                // again on its own timeout, so attempts cycle between address and scan.
                if (!isConnect && isReconnect && !isDisconnect) {
                    connect();
                }
                break;
            case BloodPresureConstent.MSG_COMMAND_A:
                // The state query; a state frame in reply marks the link connected.
                write(BloodPresureConstent.COMMAND_STATE);
                break;
            case BloodPresureConstent.MSG_COMMAND:
                // No frame arrived within the watch window while a command was running.
                isDetecting = false;
                callback.detectTimeout();
                break;
            case BloodPresureConstent.MSG_DETECT_AGAIN:
                if (isReconnect && !isDisconnect && !isConnect) {
                    connect();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-arms the watch on a running command: no frame within MSG_COMMAND_TIME_OUT is a timeout.
     */
    private void watch() {
        // Removed first, so at most one timeout is pending and each call moves the deadline to
        // MSG_COMMAND_TIME_OUT from now.
        handler.removeMessages(BloodPresureConstent.MSG_COMMAND);
        handler.sendEmptyMessageDelayed(BloodPresureConstent.MSG_COMMAND, BloodPresureConstent.MSG_COMMAND_TIME_OUT);
    }

    private void write(byte[] command) {
        // Without a GATT, or before its services are found, commands are dropped without notice.
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(BloodPresureConstent.MBB_SERVER1_UUID));
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(BloodPresureConstent.MBB_CHR2_UUID));
        LogUtils.i(TAG, "write " + BloodPresureConstent.BinaryToHexString(command));
        characteristic.setValue(command);
        gatt.writeCharacteristic(characteristic);
    }

    private void closeGatt() {
        handler.removeMessages(BloodPresureConstent.MSG_START_CONNECT);
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Keeps half a frame from the old link from joining the first bytes of the next.
        frames.reset();
    }

    private void linkLost(BluetoothGatt lost) {
        // Ignores callbacks from a GATT that has already been replaced or closed.
        if (lost != gatt) {
            return;
        }
        boolean wasConnected = isConnect;
        isConnect = false;
        isDetecting = false;
        handler.removeMessages(BloodPresureConstent.MSG_COMMAND);
        closeGatt();
        // disconnect is reported only if the link had been marked connected.
        if (wasConnected && callback != null) {
            callback.disconnect();
        }
        if (isReconnect && !isDisconnect) {
            handler.removeMessages(BloodPresureConstent.MSG_DETECT_AGAIN);
            // RESTART ms later, MSG_DETECT_AGAIN calls connect if a reconnect is still wanted and
            // no link exists.
            handler.sendEmptyMessageDelayed(BloodPresureConstent.MSG_DETECT_AGAIN, BloodPresureConstent.RESTART);
        }
    }

    private void servicesFound(BluetoothGatt found) {
        BluetoothGattService service = found.getService(UUID.fromString(BloodPresureConstent.MBB_SERVER1_UUID));
        // Ignores late discovery results for an old GATT.
        if (found != gatt || service == null) {
            return;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(BloodPresureConstent.MBB_CHR1_UUID));
        found.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(BloodPresureConstent.MBB_DESCT_UUID));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Completion of this write triggers onDescriptorWrite, which schedules the state query.
        found.writeDescriptor(descriptor);
    }

    /**
     * Adds the notified bytes and hands on each whole frame.
     */
    private void received(byte[] bytes) {
        frames.write(bytes, 0, bytes.length);
        // Example: notifications AA 02 02 00 and then 78 7C. After the first, 4 bytes sit from the
        // head but 4 + 2 = 6 are needed, so the loop breaks and they are kept. After the second,
        // the sum 02+02+00+78 = 7C matches the last byte, so type 0x02 goes to frame with payload
        // 00 78 and start moves 6 bytes.
        byte[] buffer = frames.toByteArray();
        int start = 0;
        while (start < buffer.length) {
            if ((buffer[start] & 0xFF) != FRAME_HEAD) {
                start++;
                continue;
            }
            // The first test makes sure the length byte exists; the second needs head, type,
            // length, payload and sum all present.
            if (buffer.length - start < 3 || buffer.length - start < 4 + (buffer[start + 2] & 0xFF)) {
                break;
            }
            int length = buffer[start + 2] & 0xFF;
            int sum = 0;
            // Sums type, length and payload; the head byte is not included.
            for (int i = start + 1; i < start + 3 + length; i++) {
                sum += buffer[i] & 0xFF;
            }
            if ((sum & 0xFF) == (buffer[start + 3 + length] & 0xFF)) {
                frame(buffer[start + 1] & 0xFF, Arrays.copyOfRange(buffer, start + 3, start + 3 + length));
                start += 4 + length;
            } else {
                // A bad sum drops only the head byte, so a real 0xAA inside the bad frame is tried
                // next.
                start++;
            }
        }
        frames.reset();
        // Keeps only the bytes from start onward: a partial frame, or nothing.
        frames.write(buffer, start, buffer.length - start);
    }

    private static int number(byte[] payload, int index) {
        // Big-endian: 0x00 0x78 gives 120 and 0x01 0x2C gives 300.
        return ((payload[index] & 0xFF) << 8) | (payload[index + 1] & 0xFF);
    }

    private void frame(int type, byte[] payload) {
        switch (type) {
            case TYPE_STATE:
                // A state reply means the address connect worked, so its fallback timer is
                // cancelled.
                handler.removeMessages(BloodPresureConstent.MSG_START_CONNECT);
                if (!isConnect) {
                    isConnect = true;
                    callback.connected();
                }
                // Checked on every state frame, so a low cuff reports it each time.
                if (payload.length > 0 && (payload[0] & 0xFF) < LOW_BATTERY) {
                    callback.lowBattery();
                }
                break;
            case TYPE_DETECTING:
                isDetecting = true;
                watch();
                callback.detecting();
                break;
            case TYPE_PRESSURE:
                // A pressure frame of any other length is dropped and does not re-arm the watch.
                if (payload.length == 2) {
                    watch();
                    callback.detectData(String.valueOf(number(payload, 0)));
                }
                break;
            case TYPE_RESULT:
                isDetecting = false;
                handler.removeMessages(BloodPresureConstent.MSG_COMMAND);
                write(BloodPresureConstent.COMMAND_ACK);
                // The constructor gets the third number (heart rate) first, then systolic and
                // diastolic; a payload that is not 6 bytes gives null.
                callback.detectOver(payload.length == 6
                        ? new NIBPResultBean(number(payload, 4), number(payload, 0), number(payload, 2)) : null);
                break;
            case TYPE_ERROR:
                isDetecting = false;
                handler.removeMessages(BloodPresureConstent.MSG_COMMAND);
                // An empty payload reports code 0.
                callback.detectError(payload.length > 0 ? payload[0] & 0xFF : 0);
                break;
            case TYPE_STOPPED:
                isDetecting = false;
                handler.removeMessages(BloodPresureConstent.MSG_COMMAND);
                callback.detectStop();
                break;
            default:
                LogUtils.i(TAG, "unknown frame " + type);
                break;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt changed, int status, final int newState) {
            // Android delivers these on a binder thread; the work is posted to run on the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the current GATT goes on to discovery; a disconnect of any GATT goes to
                    // linkLost, which ignores stale ones.
                    if (newState == BluetoothProfile.STATE_CONNECTED && changed == gatt) {
                        changed.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        linkLost(changed);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt discovered, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesFound(discovered);
                }
            });
        }

        // Runs whatever the status is, and is not posted, since Handler messages can be sent from
        // any thread.
        @Override
        public void onDescriptorWrite(BluetoothGatt written, BluetoothGattDescriptor descriptor, int status) {
            // Notifications are on: ask the cuff's state a moment later.
            handler.sendEmptyMessageDelayed(BloodPresureConstent.MSG_COMMAND_A, BloodPresureConstent.MSG_COMMAND_A_TIME_OUT);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt notified, BluetoothGattCharacteristic characteristic) {
            // Copied on the callback thread, because the next notification can change the
            // characteristic's value before the posted run.
            final byte[] value = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (notified == gatt) {
                        received(value);
                    }
                }
            });
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // isCuff runs on the scan callback thread; only matching devices are posted.
            if (isCuff(result.getDevice())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results that were posted before stopScan but run after it.
                        if (isScanning) {
                            callback.scanResult(result.getDevice());
                        }
                    }
                });
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Set on the callback thread, not the main thread.
            isScanning = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.scanFaild();
                }
            });
        }
    };
}
