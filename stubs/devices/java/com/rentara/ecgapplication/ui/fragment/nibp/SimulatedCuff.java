/*
 * Plays a YMETECH cuff over Robolectric's Bluetooth shadows. install turns the adapter on, adds a
 * scan result, and hands each new GATT connection to connect, which builds the service, wraps the
 * app's callback and posts the link on the main looper. A start command answers detecting, then
 * four pressures of 40 to 160 at 200 ms steps, then at 1000 ms the result, or the error with a
 * drop at 1500 ms. Each frame holds head, type, length and payload, then the low byte of the sum
 * of type, length and payload.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.i_joggle.imp.NIBPDetectImp2;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.UUID;

/**
 * Stand-in for the device, the blood-pressure cuff (no real radio): a "YMETECH" cuff played
 * through Robolectric's Bluetooth shadows. It is found by a scan, serves the GATT layout of
 * BloodPresureConstent and answers NIBPDetectImp2's commands with the frames that NIBPDetectImp2
 * describes: its state, then on start the live pressure every 200 ms and the result (or the error
 * code set in error, after which it drops the link like a cuff that turns itself off).
 */
public class SimulatedCuff {
    public static final String MAC = "00:11:22:33:44:55";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    public int battery = 80;
    public int[] result = {128, 84, 72};
    public int error;

    /**
     * Turns Bluetooth on and puts the cuff in range.
     */
    public static SimulatedCuff install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(BloodPresureConstent.YME_NAME);
        final SimulatedCuff cuff = new SimulatedCuff();
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                cuff.connect(newGatt);
            }
        });
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -50, 0));
        return cuff;
    }

    private static UUID uuid(String text) {
        return UUID.fromString(text);
    }

    private void connect(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(uuid(BloodPresureConstent.MBB_SERVER1_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(uuid(BloodPresureConstent.MBB_CHR1_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid(BloodPresureConstent.MBB_DESCT_UUID),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(BloodPresureConstent.MBB_CHR2_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // Writes go to command and never reach the app's onCharacteristicWrite, unlike Android,
        // which reports every write's completion to the app's callback.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                command(characteristic.getValue()[0] & 0xFF);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(MAC);
            }
        });
    }

    private void command(int command) {
        if (command == (BloodPresureConstent.COMMAND_STATE[0] & 0xFF)) {
            send(frame(NIBPDetectImp2.TYPE_STATE, battery));
        } else if (command == (BloodPresureConstent.COMMAND_START[0] & 0xFF)) {
            send(frame(NIBPDetectImp2.TYPE_DETECTING));
            for (int i = 1; i <= 4; i++) {
                later(i * 200, frame(NIBPDetectImp2.TYPE_PRESSURE, 0, i * 40));
            }
            if (error != 0) {
                later(1000, frame(NIBPDetectImp2.TYPE_ERROR, error));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drop();
                    }
                }, 1500);
            } else {
                later(1000, frame(NIBPDetectImp2.TYPE_RESULT, result[0] >> 8, result[0] & 0xFF,
                        result[1] >> 8, result[1] & 0xFF, result[2] >> 8, result[2] & 0xFF));
            }
        } else if (command == (BloodPresureConstent.COMMAND_STOP[0] & 0xFF)) {
            handler.removeCallbacksAndMessages(null);
            send(frame(NIBPDetectImp2.TYPE_STOPPED));
        }
    }

    private void later(long millis, final byte[] bytes) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(bytes);
            }
        }, millis);
    }

    /**
     * A frame of NIBPDetectImp2's layout.
     */
    public static byte[] frame(int type, int... payload) {
        byte[] bytes = new byte[payload.length + 4];
        bytes[0] = (byte) NIBPDetectImp2.FRAME_HEAD;
        bytes[1] = (byte) type;
        bytes[2] = (byte) payload.length;
        int sum = type + payload.length;
        for (int i = 0; i < payload.length; i++) {
            bytes[3 + i] = (byte) payload[i];
            sum += payload[i];
        }
        bytes[bytes.length - 1] = (byte) sum;
        return bytes;
    }

    /**
     * Notifies the bytes as one notification.
     */
    public void send(byte[] bytes) {
        notify.setValue(bytes);
        app.onCharacteristicChanged(gatt, notify);
    }

    /**
     * Drops the link from the cuff's side.
     */
    public void drop() {
        handler.removeCallbacksAndMessages(null);
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }
}
