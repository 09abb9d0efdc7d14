/*
 * Opens NibpActivity directly, with a SimulatedCuff installed and the NibpTesting helpers for
 * login, device binding, clicks and advancing simulated time. The tests check the wake lock,
 * starting the result screen, syncing a server reading onto the card, the history screen,
 * unbinding, how long an error dialog lasts, which cuff frames reach the display, and the level
 * rules in BloodPresureConstent.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import static com.rentara.ecgapplication.TestSupport.server;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.advance;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.bindCuff;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.click;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.login;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.rentara.ecgapplication.HttpService.Utils.DownDataUtil;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.NIBPDetectImp2;
import com.rentara.ecgapplication.ui.activity.NibpResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * NibpActivity, the screen of another version, started directly, with the simulated cuff and the
 * server stand-in; and the rules under both screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NibpActivityTest {
    private SimulatedCuff cuff;

    @Before
    public void setUp() throws Exception {
        // Each test starts from reset shared state with a newly installed cuff whose error and
        // frames it can set.
        NibpTesting.reset();
        cuff = SimulatedCuff.install();
    }

    /**
     * Logs in and binds the cuff before building the screen; with connect it waits 2500 ms of
     * simulated time and checks the tip says connected.
     */
    private ActivityController<NibpActivity> open(boolean connect) throws Exception {
        login();
        bindCuff();
        ActivityController<NibpActivity> screen = Robolectric.buildActivity(NibpActivity.class).setup();
        if (connect) {
            advance(2500);
            assertEquals(screen.get().getString(R.string.detective_connected), text(root(screen), R.id.start_detect_tips));
        }
        return screen;
    }

    private static View root(ActivityController<NibpActivity> screen) {
        return screen.get().getWindow().getDecorView();
    }

    @Test
    public void aMeasurementKeepsTheScreenOnAndOpensTheResult() throws Exception {
        ActivityController<NibpActivity> screen = open(true);
        // The wake lock is held while the connected screen is resumed, and released by the pause
        // below.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(root(screen), R.id.start_detect);
        // 1100 ms is enough for the simulated measurement to end and the result screen to be
        // started.
        advance(1100);
        Intent result = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(NibpResultActivity.class.getName(), result.getComponent().getClassName());
        screen.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void openingSyncsTheReadingsFromTheCloudOntoTheCard() throws Exception {
        // A reading for profile ss1001, stamped with the current time, is put on the server before
        // the screen opens.
        server().tables.get("nibp_data").add(JsonParser.parseString("{\"ssid\":\"ss1001\",\"timestamp\":\""
                + System.currentTimeMillis() + "\",\"systolic\":\"142\",\"diastoic\":\"91\",\"hr\":\"77\"}").getAsJsonObject());
        ActivityController<NibpActivity> screen = open(false);
        waitFor(() -> "142".equals(text(root(screen), R.id.last_detect_high_vol)));
        // 142/91 is rated light, and the first-download flag for ss1001's reading list reads false
        // after the sync.
        assertEquals(screen.get().getString(R.string.nipb_light), text(root(screen), R.id.last_detect_text));
        assertFalse(DownDataUtil.getFirstDown(DownDataUtil.getFirstDownKey("ss1001", DataManager.SS_NIBP_DATA_LIST)));
    }

    @Test
    public void historyOpensTheListScreen() throws Exception {
        ActivityController<NibpActivity> screen = open(false);
        // Lets the screen finish loading before history is pressed.
        advance(10);
        click(root(screen), R.id.nipb_history);
        Intent history = shadowOf(screen.get()).getNextStartedActivity();
        NibpHistoryActivity list = Robolectric.buildActivity(NibpHistoryActivity.class, history).setup().get();
        assertEquals(DataManager.getInstance().queryAll(DataManager.SS_NIBP_DATA_LIST, "ss1001").size(),
                ((ListView) list.findViewById(R.id.nibp_history_list)).getCount());
    }

    @Test
    public void unbindingClosesTheScreen() throws Exception {
        ActivityController<NibpActivity> screen = open(false);
        click(root(screen), R.id.bpdevice_unbind);
        waitFor(() -> screen.get().isFinishing());
        // Unbinding deletes the server's device row for serial 001122334455 and closes the screen.
        assertTrue(server().rows("devices", "devsn", "001122334455").isEmpty());
    }

    @Test
    public void anErrorDialogOutlivesAPauseAndClosesWhenTheCuffGoes() throws Exception {
        ActivityController<NibpActivity> screen = open(true);
        // Error code 16 shows R.string.detect_error; two pause and resume cycles leave the dialog
        // up, and 500 ms more closes it.
        cuff.error = 16;
        click(root(screen), R.id.start_detect);
        advance(1100);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.get().getString(R.string.detect_error), shadowOf(error).getMessage().toString());
        screen.pause().resume().pause().resume();
        advance(500);
        assertFalse(error.isShowing());
    }

    @Test
    public void onlyWholeFramesOfAKnownTypeReachTheScreen() throws Exception {
        ActivityController<NibpActivity> screen = open(true);
        byte[] pressure = SimulatedCuff.frame(NIBPDetectImp2.TYPE_PRESSURE, 0, 100);
        byte[] unknown = SimulatedCuff.frame(0x33, 0, 150);
        byte[] broken = SimulatedCuff.frame(NIBPDetectImp2.TYPE_PRESSURE, 0, 170);
        // Changing the last byte spoils this frame.
        broken[broken.length - 1]++;
        // A stray 0x01 and only the first two bytes of the pressure frame: nothing complete yet,
        // so the display keeps "00".
        cuff.send(new byte[]{0x01, pressure[0], pressure[1]});
        advance(10);
        assertEquals("00", text(root(screen), R.id.detect_data));
        // The rest of the pressure frame followed by the unknown and spoiled frames, copied back
        // to back into one buffer.
        byte[] rest = new byte[pressure.length - 2 + unknown.length + broken.length];
        System.arraycopy(pressure, 2, rest, 0, pressure.length - 2);
        System.arraycopy(unknown, 0, rest, pressure.length - 2, unknown.length);
        System.arraycopy(broken, 0, rest, pressure.length - 2 + unknown.length, broken.length);
        cuff.send(rest);
        advance(10);
        // The pressure frame joined across the two sends shows 100; the 150 and 170 frames leave
        // it unchanged.
        assertEquals("100", text(root(screen), R.id.detect_data));
    }

    @Test
    public void theLevelsFollowTheFirstRuleThatHolds() {
        // Rows are checked in order with the systolic as the message: 150/70 gets its own text but
        // the light icon, 165/95 is medium while 145/95 is light, and an empty systolic gives
        // noHistory with the normal icon.
        String[][] readings = {{"150", "70"}, {"185", "95"}, {"165", "95"}, {"145", "95"}, {"135", "80"}, {"85", "55"},
                {"110", "70"}, {"125", "82"}, {"", "80"}};
        int[] texts = {R.string.bpdetect_danchunxinggaoxueya, R.string.nipb_heavy, R.string.nipb_medium, R.string.nipb_light,
                R.string.nipb_nomal_high, R.string.nipb_low, R.string.nipb_expect, R.string.nipb_normal, R.string.noHistory};
        int[] icons = {R.mipmap.bp_lv_light, R.mipmap.bp_lv_heavy, R.mipmap.bp_lv_medium, R.mipmap.bp_lv_light,
                R.mipmap.bp_lv_nh, R.mipmap.bp_lv_low, R.mipmap.bp_lv_expect, R.mipmap.bp_lv_normal, R.mipmap.bp_lv_normal};
        for (int i = 0; i < readings.length; i++) {
            assertEquals(readings[i][0], texts[i], BloodPresureConstent.getnipbLVText(readings[i][0], readings[i][1]));
            assertEquals(readings[i][0], icons[i], BloodPresureConstent.getnipbLV(readings[i][0], readings[i][1]));
        }
    }
}
