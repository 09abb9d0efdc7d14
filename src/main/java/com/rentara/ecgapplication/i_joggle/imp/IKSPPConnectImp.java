/*
 * Keeps one RFCOMM link to a meter. IKSPPStartConnect drops any earlier link, then a new thread
 * connects, reports connected and loops reading, passing each chunk to received until the stream
 * ends or fails; the link is then closed with a disconnected callback. Commands go out through
 * send on the caller's thread over the same socket field. A registered receiver answers pairing
 * requests with the PIN that the last IKSPPStartConnect stored.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rentara.ecgapplication.i_joggle.joggle.IKSPPConnectItf;
import com.rentara.ecgapplication.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A blood-pressure meter over classic Bluetooth (SPP, RFCOMM): connects on a worker thread,
 * answers the pairing request with the PIN it was handed, writes the command bytes and hands on
 * what the meter sends.
 */
public class IKSPPConnectImp implements IKSPPConnectItf {
    private static final String TAG = "IKSPPConnectImp";
    /**
     * The standard Serial Port Profile UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Told on the connecting or reading thread.
     */
    public interface IKSPPConnectCallBack {
        void pairing();

        void connected();

        void disconnected();

        void received(byte[] data);
    }

    private static volatile IKSPPConnectImp instance;
    private IKSPPConnectCallBack callBack;
    /**
     * Volatile: the connecting thread, callers of send and disconnect all read or replace it.
     */
    private volatile BluetoothSocket socket;
    private byte[] pin;
    private Context receiverContext;

    public static IKSPPConnectImp getInstance() {
        if (instance == null) {
            synchronized (IKSPPConnectImp.class) {
                if (instance == null) {
                    instance = new IKSPPConnectImp();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(IKSPPConnectCallBack iKSPPConnectCallBack) {
        // Must come before IKSPPStartConnect, because the connecting thread calls callBack with no
        // null check.
        callBack = iKSPPConnectCallBack;
    }

    /**
     * pin is the PIN that the meter asks for when it pairs.
     */
    @Override
    public void IKSPPStartConnect(final BluetoothDevice device, byte[] pin) {
        // Stored before connecting, so a pairing request that connect() brings about finds it.
        this.pin = pin;
        IKSPPCancelConnect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket connecting = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket = connecting;
                    // Blocks this thread until the link is up or an IOException is thrown.
                    connecting.connect();
                    callBack.connected();
                    InputStream in = connecting.getInputStream();
                    byte[] buffer = new byte[256];
                    int read;
                    // read returns -1 at end of stream and throws once the socket is closed;
                    // either way the loop ends.
                    while ((read = in.read(buffer)) > 0) {
                        // Copies exactly the bytes read, because buffer is reused by the next
                        // read.
                        byte[] data = new byte[read];
                        System.arraycopy(buffer, 0, data, 0, read);
                        callBack.received(data);
                    }
                } catch (IOException e) {
                    LogUtils.i(TAG, "spp closed: " + e.getMessage());
                }
                // Reports disconnected only if the socket field is still set; after a caller's
                // disconnect it is already null.
                IKSPPDisconnect(true);
            }
        }).start();
    }

    @Override
    public void IKSPPStartDetect(byte[] mode) {
        send(mode);
    }

    @Override
    public void IKSPPStopDetect(byte[] mode) {
        send(mode);
    }

    private void send(byte[] command) {
        BluetoothSocket current = socket;
        // With no link, the command is dropped without notice.
        if (current == null) {
            return;
        }
        try {
            current.getOutputStream().write(command);
        } catch (IOException e) {
            IKSPPDisconnect(true);
        }
    }

    /**
     * Closes the link; with notifyCallback, the callback is told.
     */
    @Override
    public void IKSPPDisconnect(boolean notifyCallback) {
        BluetoothSocket current = socket;
        // Cleared before closing. Example: a caller disconnects, the reading thread's read then
        // throws, and its own IKSPPDisconnect(true) finds null and returns, so disconnected is
        // reported once.
        socket = null;
        if (current == null) {
            return;
        }
        try {
            current.close();
        } catch (IOException ignored) {
        }
        if (notifyCallback && callBack != null) {
            callBack.disconnected();
        }
    }

    @Override
    public void IKSPPCancelConnect() {
        IKSPPDisconnect(false);
    }

    @Override
    public void registerSPPBlutoothReceiver(Context context) {
        // Drops any earlier registration first, so the receiver is never registered twice.
        unregisterSPPBlutoothReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        receiverContext = context;
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterSPPBlutoothReceiver() {
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(receiver);
            receiverContext = null;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bond-state broadcasts also arrive here but are ignored. With a PIN stored, it goes
            // to whichever device the request names.
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction()) && device != null && pin != null) {
                device.setPin(pin);
                if (callBack != null) {
                    callBack.pairing();
                }
            }
        }
    };
}
