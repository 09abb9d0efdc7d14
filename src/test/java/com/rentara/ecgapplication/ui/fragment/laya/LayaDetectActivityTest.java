/*
 * Tests LayaDetectActivity, the blood-test screen, with a SimulatedLayaMeter created for each test
 * after login. bindAndOpen runs BindLayaDeviceActivity until it finishes, then builds the screen.
 * Each test taps start, feeds frames to the screen through meter.send and moves time with idle. It
 * then checks the status texts and their colours, the meter's count of connection attempts, and
 * the activity started next. Frames come either as keyword lines such as "TextPaperIN" or as an
 * "S" line followed by five fields separated by "|".
 */
package com.rentara.ecgapplication.ui.fragment.laya;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static com.rentara.ecgapplication.ui.fragment.laya.SimulatedLayaMeter.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The blood-test screen, started directly (nothing in this version starts it) after the bind
 * screen has bound the simulated meter.
 */
@RunWith(RobolectricTestRunner.class)
public class LayaDetectActivityTest {
    private SimulatedLayaMeter meter;
    private LayaDetectActivity screen;

    @Before
    public void loginWithTheMeterAround() throws Exception {
        loginAndOpenMain();
        meter = new SimulatedLayaMeter();
    }

    /**
     * Binds the meter through the bind screen, which scans as it opens, then starts this screen.
     */
    private void bindAndOpen() throws Exception {
        // The bind screen scans as it opens and finishes after binding, so waiting for it to
        // finish waits for the binding.
        final Activity bind = Robolectric.buildActivity(BindLayaDeviceActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        screen = Robolectric.buildActivity(LayaDetectActivity.class).setup().get();
    }

    @Test
    public void bindScreenBindsTheFoundMeter() throws Exception {
        // another advertiser nearby sends no scan record
        shadowOf(meter.adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(meter.adapter.getRemoteDevice("11:22:33:44:55:66"), null, -70, 0));
        // Even with a result that carries no scan record at another address, the bind still stores
        // SimulatedLayaMeter.MAC.
        bindAndOpen();
        assertEquals(screen.getString(R.string.bind_laya_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(SimulatedLayaMeter.MAC, BindDeviceImp.getInstance().getBindDeviceWithType(LayaConstant.LAYA_TYPE).getMacaddr());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void assertStatus(int stringRes, int colorRes) {
        assertEquals(screen.getString(stringRes), text(R.id.status_describe));
        // Colours are compared as resolved ints, so the resource id and the actual text colour are
        // both covered.
        assertEquals(ContextCompat.getColor(screen, colorRes), ((TextView) screen.findViewById(R.id.status_describe)).getCurrentTextColor());
    }

    private void tapStart() {
        screen.findViewById(R.id.laya_start_detect).performClick();
        // One second lets the connection started by the tap go through.
        idle(1000);
    }

    private void assertConnected(int attempts) {
        assertEquals(attempts, meter.connectAttempts());
        assertEquals(screen.getString(R.string.layaDevice_connected), text(R.id.connect_status));
        assertEquals(screen.getString(R.string.ready2detect), text(R.id.status_describe));
    }

    private Intent nextStarted() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void startConnectsByMacThenAfter12sByScan() throws Exception {
        bindAndOpen();
        // With answers off, the first attempt, made by MAC, stays at connecting. After 12 s a
        // second attempt by scan is made, and by then the meter answers, so two attempts end
        // connected.
        meter.answers = false;
        tapStart();
        assertEquals(1, meter.connectAttempts());
        assertEquals(screen.getString(R.string.laya_connecting), text(R.id.status_describe));
        meter.answers = true;
        idle(12000);
        idle(200);
        assertConnected(2);
    }

    @Test
    public void withNoMeterBoundTheScreenOpensAndConnectsToNone() throws Exception {
        // Any bound meter is removed first. After more than 12 s no attempt has been made, so the
        // screen neither connects nor scans.
        String bound = BindDeviceImp.getInstance().getBindDeviceDataWithType(LayaConstant.LAYA_TYPE);
        if (!bound.isEmpty()) {
            BindDeviceImp.getInstance().unBindDevice(bound);
        }
        ActivityController<LayaDetectActivity> opened = Robolectric.buildActivity(LayaDetectActivity.class).setup();
        screen = opened.get();
        tapStart();
        idle(12000);
        idle(200);
        assertEquals(0, meter.connectAttempts());
        opened.pause();
    }

    @Test
    public void textSessionOpensTheResult() throws Exception {
        bindAndOpen();
        tapStart();
        assertConnected(1);
        // A keyword frame ends with "\r\n". Blood_Sugar followed by its line sets the test type,
        // shown with the "Testing: " prefix.
        meter.send("TextPaperIN\r\n");
        assertStatus(R.string.paperIn, R.color.color_black);
        meter.send("Blood_Sugar\r\n6\r\n");
        assertEquals("Testing: " + screen.getString(R.string.detectBG), text(R.id.status_describe_addition));
        meter.send("DropLiquid\r\n");
        assertStatus(R.string.dropLiquid, R.color.color_black);
        // The result value comes as a separate chunk after TextOver, and it starts the result
        // screen.
        meter.send("TextOver\r\n", "100\r\n");
        assertStatus(R.string.detectOver, R.color.color_black);
        Intent result = nextStarted();
        // The type is passed as the string resource id that the screen also shows.
        assertEquals(R.string.detectBG, result.getIntExtra("laya_detect_type", 0));
        Activity shown = Robolectric.buildActivity(LayaDetectResultActivity.class, result).setup().get();
        assertEquals("blood glucose", ((TextView) shown.findViewById(R.id.laya_result_type)).getText().toString());
        assertEquals("5.555 mmol/L", ((TextView) shown.findViewById(R.id.laya_result_value)).getText().toString());
        assertEquals("Normal", ((TextView) shown.findViewById(R.id.laya_result_range)).getText().toString());
        // The status keeps updating after the result screen has been started.
        meter.send("TextPaperOut\r\n");
        assertStatus(R.string.paperOut, R.color.color_black);
    }

    @Test
    public void statusSessionOpensTheResult() throws Exception {
        bindAndOpen();
        tapStart();
        // In these frames only the third and fifth fields change: 0 gives paper in, 1 gives drop
        // liquid, and 2 with 100 in the fifth field starts the result with "100".
        meter.send("S\r\n1|0|0|0|0");
        assertStatus(R.string.paperIn, R.color.color_black);
        meter.send("S\r\n1|0|1|0|0");
        assertStatus(R.string.dropLiquid, R.color.color_black);
        meter.send("S\r\n1|0|2|0|100");
        Intent result = nextStarted();
        assertEquals(R.string.detectBG, result.getIntExtra("laya_detect_type", 0));
        assertEquals("100", result.getStringExtra("laya_detect_result"));
        // A first field of 0 returns the status to ready.
        meter.send("S\r\n0|0|0|0|0");
        assertStatus(R.string.ready2detect, R.color.color_black);
    }

    @Test
    public void errorsAndAnUnknownTypeShowInOrange() throws Exception {
        bindAndOpen();
        tapStart();
        // Pairs frames[i] with texts[i]. DropLiquid sent before any type frame shows unknown_type
        // in orange, whereas after a type it shows dropLiquid in black.
        String[] frames = {"DropLiquid\r\n", "ERR1\r\n", "ERR2\r\n", "ERR3\r\n", "ERR4\r\n", "S\r\n1|0|3|0|0"};
        int[] texts = {R.string.unknown_type, R.string.selfcheckError, R.string.paperExpired, R.string.dropLiquidError,
                R.string.systemError, R.string.wrong_paper};
        for (int i = 0; i < frames.length; i++) {
            meter.send(frames[i]);
            assertStatus(texts[i], R.color.orange);
        }
    }

    @Test
    public void aDroppedLinkReconnects() throws Exception {
        bindAndOpen();
        tapStart();
        // A drop with GATT_SUCCESS reconnects straight away, for two attempts. A drop with status
        // 133 waits: at 7.9 s there are still two attempts, and at 8.0 s the third connects.
        meter.drop(BluetoothGatt.GATT_SUCCESS);
        idle(0);
        assertConnected(2);
        meter.drop(133);
        idle(7900);
        assertEquals(2, meter.connectAttempts());
        idle(100);
        assertConnected(3);
        // dropped again, and started again by hand within the 8 s: no late disconnect follows
        meter.drop(133);
        tapStart();
        idle(8000);
        assertConnected(4);
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndOnConnects() throws Exception {
        bindAndOpen();
        // The adapter is turned off and the broadcast is sent by hand, so the screen's receiver
        // sees STATE_OFF.
        shadowOf(meter.adapter).setEnabled(false);
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.open_ble), dialog.getContentView().getText().toString());
        // Declining the dialog leaves the prompt to turn Bluetooth on in the connect status.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(screen.getString(R.string.open_ble), text(R.id.connect_status));
        shadowOf(meter.adapter).setEnabled(true);
        // Once STATE_ON arrives, the screen connects with its first attempt within a second.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        idle(1000);
        assertConnected(1);
    }

    @Test
    public void unbindOpensTheBindScreen() throws Exception {
        bindAndOpen();
        // Unbinding starts the bind screen, finishes this one, shows the unbind toast and removes
        // the stored meter binding.
        screen.findViewById(R.id.unbind_laya).performClick();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextStarted();
                return next[0] != null;
            }
        });
        assertEquals(BindLayaDeviceActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.string_device_unbond_success), ShadowToast.getTextOfLatestToast());
        assertNull(BindDeviceImp.getInstance().getBindDeviceWithType(LayaConstant.LAYA_TYPE));
    }
}
