/*
 * Exercises BLEModel against the simulated patch through Robolectric, recording each callback as a
 * text line. One test resumes with the bound patch and checks found, connect, device info,
 * battery, ECG and value events, then disconnect on pause. The other resumes with a different
 * address, expects the patch to be reported as not bound, and checks that no events arrive once
 * the callback is removed.
 */
package com.telrerex.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.rentara.ecgapplication.TestSupport;
import com.telrerex.ble.model.BLEModel;
import com.telrerex.ble.protocol.IBLEModelCallBack;
import com.telrerex.blelibrary.BLEManager;
import com.telrerex.blelibrary.bean.BleDeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLEModel hands the simulated patch's status and data events on to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEModelTest {
    /**
     * The callbacks append to this list while the polling waits read it, so a copy-on-write list
     * keeps those reads from failing on concurrent appends.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * getInstance gives a shared model, so tearDown destroys it after each test to keep one test's
     * connection from reaching the next.
     */
    private final BLEModel model = BLEModel.getInstance(RuntimeEnvironment.getApplication());

    private final IBLEModelCallBack callBack = new IBLEModelCallBack() {
        public void onBLEDeviceFound() { events.add("found"); }
        public void bleModelCallBackConnect() { events.add("connect"); }
        public void bleModelCallBackDisconnect() { events.add("disconnect"); }
        public void bleModelCallBackBattery(String name, String state) { events.add("battery " + state); }
        public void bleModelCallBackUpdateDevInfo(String name, BleDeviceBean bean) { events.add("info " + bean.getDevfwver()); }
        public void bleModelCallBackFoundNotBoundDevice(String name, BluetoothDevice device) { events.add("not bound " + device.getAddress()); }
        public void bleModelCallBackECGHeart(String name, int[] data, int len) { events.add("ecg " + len); }
        public void bleModelCallBackTypeDouble(String name, int type, double value) { events.add("type " + type + " " + value); }
    };

    @After
    public void tearDown() {
        model.onDestroy();
    }

    /**
     * Polls TestSupport.waitFor until the exact event line has been recorded.
     */
    private void waitFor(final String event) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    @Test
    public void mapsTheEventsOfTheBoundPatch() throws Exception {
        model.setIBLEModelCallBak(callBack);
        model.onResume(BLEManager.PATCH_MAC, BLEManager.PATCH_NAME);
        // The value event is waited for first; once it has come, the earlier events are expected
        // to be recorded, with found and then connect at the start.
        waitFor("type 1 0.0");
        assertEquals("found", events.get(0));
        assertEquals("connect", events.get(1));
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("info 210", "battery 80", "ecg 64")));
        // Pausing the model must end the link and report a disconnect.
        model.onPause();
        waitFor("disconnect");
    }

    @Test
    public void reportsAnotherPatchAsNotBoundAndDropsEventsWithoutCallBack() throws Exception {
        model.setIBLEModelCallBak(callBack);
        model.onResume("00:11:22:33:44:55", "other");
        // Resumed for another address, the model reports the simulated patch as found but not
        // bound, giving its address, and must not connect.
        waitFor("not bound " + BLEManager.PATCH_MAC);
        assertTrue(!events.contains("connect"));
        model.setIBLEModelCallBak(null);
        events.clear();
        model.onResume(BLEManager.PATCH_MAC, BLEManager.PATCH_NAME);
        Thread.sleep(600);
        // With no callback set, resuming with the bound patch records nothing, even after 600 ms.
        assertTrue(events.isEmpty());
    }
}
