package com.rentara.ecgapplication.ui.fragment.laya;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the device, the Laya meter, on Robolectric's Bluetooth shadows (no radio): it
 * advertises the name "Laya Technology" at MAC, accepts the app's GATT connection with service
 * FFE0 and its notifying characteristic FFE4, and notifies the frames it is given once the app
 * has enabled notification in FFE4's descriptor 2902.
 */
final class SimulatedLayaMeter {
    static final String MAC = "AA:BB:CC:DD:EE:FF";

    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final BluetoothDevice device;
    /** While false, the meter ignores connection attempts (it is off or out of reach). */
    boolean answers = true;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic frames;

    SimulatedLayaMeter() {
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(LayaConstant.LAYA_NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                if (answers) {
                    accept(newGatt);
                }
            }
        });
        byte[] name = LayaConstant.LAYA_NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[name.length + 2];
        advertisement[0] = (byte) (name.length + 1);
        advertisement[1] = 0x09; // Complete Local Name
        System.arraycopy(name, 0, advertisement, 2, name.length);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, 0));
    }

    private void accept(final BluetoothGatt newGatt) {
        gatt = newGatt;
        frames = new BluetoothGattCharacteristic(UUID.fromString(LayaConstant.LayaChrUUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        frames.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(LayaConstant.uuidWithInt(0x2902)),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(LayaConstant.LayaServerUUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(frames);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(frames);
        // The link comes up after connectGatt has returned, as over the air.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadowOf(newGatt).notifyConnection(MAC);
            }
        });
    }

    /** Notifies each frame as one notification, then lets the app handle it. */
    void send(String... frameList) {
        if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes())) {
            return;
        }
        for (String frame : frameList) {
            byte[] bytes = frame.getBytes(StandardCharsets.US_ASCII);
            frames.setValue(bytes);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, frames, bytes);
            idle(0);
        }
    }

    /** The meter drops the link with the status. */
    void drop(int status) {
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
    }

    int connectAttempts() {
        return shadowOf(device).getBluetoothGatts().size();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
