/*
 * Covers the device-binding tab on the main screen. Each test logs in, enables location and
 * Bluetooth, and waits for the scan panel. It then drives the scan with the simulated patch
 * through the main looper's clock, or feeds failure codes to the fragment's handler. After each
 * test, the bindings are removed locally and on the server. The BLE simulation switch, the token
 * and otherToken are the state shared between a test and unbind. The last test checks that the
 * voice player still reports completion when muted.
 */
package com.rentara.ecgapplication.ui.fragment;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.CheckFWVersionImp;
import com.rentara.ecgapplication.i_joggle.imp.RawPlayImp;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.fragment.check.CheckFragment;
import com.rentara.ecgapplication.utils.VoicePlayMp3;
import com.telrerex.blelibrary.BLEManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.media.MediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BindDeviceFragmentTest {
    /**
     * Only the other-account test sets this. JUnit makes a new instance for each test, so it is
     * null elsewhere.
     */
    private String otherToken;

    /** The server and the local tables outlive a test: the bindings that a test made are dropped. */
    @After
    public void unbind() {
        // The switch is static and outlives the test, so it is turned back on after the no-patch
        // test turns it off.
        BLEManager.setSimulatedPatchPresent(true);
        for (Object row : DataManager.getInstance().queryAll(DataManager.BIND_DEVICE_LIST)) {
            DataManager.getInstance().deleteOne(DataManager.BIND_DEVICE_LIST, ((BleDevice) row).getUseriddevsn());
        }
        // A test that ends the session leaves an empty token, and no server unbind is tried then.
        if (ECGApplication.getUsertoken().isEmpty()) {
            return;
        }
        JsonObject device = new JsonObject();
        device.addProperty("devsn", BLEManager.PATCH_SN);
        HttpServiceManager.getInstance().post("unbind_device", device);
        if (otherToken != null) {
            ECGApplication.setUsertoken(otherToken);
            HttpServiceManager.getInstance().post("unbind_device", device);
        }
    }

    private static BindDeviceFragment openCheckTab() throws Exception {
        MainActivity main = loginAndOpenMain();
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS and Bluetooth are turned on here, so a scan gets past both checks unless a test
        // turns one off again.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Robolectric runs the looper between resuming the activity and showing its window, where
        // the fragment's answer can come while it is not yet visible: the tab is shown once more.
        Fragment tab = shown(main);
        // Detaching and reattaching rebuilds the tab's view while it is visible, so the scan panel
        // can appear.
        main.getSupportFragmentManager().beginTransaction().detach(tab).attach(tab).commitNow();
        BindDeviceFragment fragment = (BindDeviceFragment) tab;
        waitFor(visible(fragment.toBondDeviceLayout));
        return fragment;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Taps scan and lets the 2 s delay and the scan run. */
    private static void scan(BindDeviceFragment fragment, long seconds) {
        // The scanning indicator shows at once. idleFor then moves the looper's clock by the given
        // seconds, enough for the 2 s delay and the scan.
        fragment.scanDeviceToBond.performClick();
        assertEquals(View.VISIBLE, fragment.scanning.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void aFoundPatchIsBoundOnTheServerAndTheTabMovesOnToTheCheckScreen() throws Exception {
        BindDeviceFragment fragment = openCheckTab();
        final MainActivity main = (MainActivity) fragment.getActivity();
        scan(fragment, 3);
        waitFor(visible(fragment.deviceFoundedLayout));
        // The label is the device-id prefix followed by the simulated patch's serial.
        assertEquals(string(R.string.string_device_id) + BLEManager.PATCH_SN, text(fragment.deviceSnTextView));

        fragment.ok_bond.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(main) instanceof CheckFragment;
            }
        });
        // The binding is stored locally for device type 30000 with the simulated patch's MAC.
        assertEquals(BLEManager.PATCH_MAC, BindDeviceImp.getInstance().getBindDeviceWithType("30000").getMacaddr());
        // The server offers newer firmware than the patch's.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CheckFWVersionImp.getInstance().isHasNewVersion();
            }
        });
        // The binding is the server's too: unbinding it there drops the local row.
        assertEquals(URLCODE.CODE_SUCCESS, BindDeviceImp.getInstance().unBindDevice(BindDeviceImp.getInstance().getBindDeviceDataWithType("30000")));
        assertNull(BindDeviceImp.getInstance().getBindDeviceWithType("30000"));
    }

    @Test
    public void withADeviceBoundTheTabGoesStraightToTheCheckScreen() throws Exception {
        openCheckTab();
        // A local binding row with key "10001SN7", user id plus serial, is enough for a new main
        // screen to open on the check screen.
        DataManager.getInstance().updateOne(DataManager.UPDATE_BIND_DEVICE_INFO, new BleDevice(null, "10001SN7",
                "{\"userid\":\"10001\",\"devsn\":\"SN7\",\"devtype\":\"30000\"}"), false, false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(main) instanceof CheckFragment;
            }
        });
    }

    @Test
    public void bluetoothOffGivesTheToastAndNoScan() throws Exception {
        BindDeviceFragment fragment = openCheckTab();
        // Bluetooth is turned off only after the scan panel is showing.
        BluetoothAdapter.getDefaultAdapter().disable();
        fragment.scanDeviceToBond.performClick();
        // ButterKnife's tap debounce is let go on the looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.string_bluetooth_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.toBondDeviceLayout.getVisibility());
    }

    @Test
    public void noPatchShowsTheTimeoutPanel() throws Exception {
        BindDeviceFragment fragment = openCheckTab();
        BLEManager.setSimulatedPatchPresent(false);
        // With no patch present, 13 s lets the scan run to its end with nothing found.
        scan(fragment, 13);
        assertEquals(View.VISIBLE, fragment.deviceBondFaild.getVisibility());
        assertEquals(string(R.string.string_device_bond_faild), text(fragment.bond_faild_reason_title));
    }

    @Test
    public void locationOffAsksForItAndCancelGoesBackToTheScanPanel() throws Exception {
        BindDeviceFragment fragment = openCheckTab();
        LocationManager location = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the scan asks for location in a dialog. Cancelling it must bring back the
        // scan panel.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        scan(fragment, 3);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.toBondDeviceLayout.getVisibility());
    }

    @Test
    public void aPatchThatAnotherAccountHoldsIsRefused() throws Exception {
        BindDeviceFragment fragment = openCheckTab();
        String token = ECGApplication.getUsertoken();
        JsonObject other = new JsonObject();
        // Logs in a second account through the OAuth login and takes its token from the response
        // data.
        other.addProperty("authtype", "qq");
        other.addProperty("openid", "bind-test-other");
        otherToken = new Gson().toJsonTree(HttpServiceManager.getInstance().post("oauth_login", other).getData())
                .getAsJsonObject().get("token").getAsString();
        JsonObject device = new JsonObject();
        device.addProperty("devsn", BLEManager.PATCH_SN);
        device.addProperty("devtype", "30000");
        // Binds the patch under the second account, then restores the first account's token so
        // that the scan and the bind below run as the first user.
        ECGApplication.setUsertoken(otherToken);
        assertEquals(URLCODE.CODE_SUCCESS, HttpServiceManager.getInstance().post("bind_device", device).getResultcode());
        ECGApplication.setUsertoken(token);

        scan(fragment, 3);
        waitFor(visible(fragment.deviceFoundedLayout));
        fragment.ok_bond.performClick();
        waitFor(visible(fragment.deviceBondFaild));
        assertEquals(string(R.string.string_device_cannot_bond), text(fragment.bond_faild_reason_title));
        assertEquals(string(R.string.string_bond_faild_alreadybond), text(fragment.bond_faild_reason));
    }

    @Test
    public void eachFailureCodeShowsItsReason() throws Exception {
        BindDeviceFragment fragment = openCheckTab();
        // Paired by index with reasons. -12345 matches no listed code and gets the general reason.
        // The token error comes last because it ends the session, which is asserted after the
        // loop.
        int[] codes = {URLCODE.CODE_NETWORK_ERROR, -13002, -4001, -12345, URLCODE.CODE_TOKEN_ERROR};
        int[] reasons = {R.string.string_device_network_faild, R.string.string_bond_faild_user_have_bondeddevice,
                R.string.string_bond_faild_network_error, R.string.string_bond_faild_reason, R.string.string_bond_faild_token_error};
        for (int i = 0; i < codes.length; i++) {
            // Message 2600 carries the failure code and the result text in its bundle, the keys
            // the fragment's handler reads.
            Message msg = fragment.getUIHandler().obtainMessage(2600);
            Bundle bundle = new Bundle();
            bundle.putInt("bondFaildCode", codes[i]);
            bundle.putString("resultData", "null");
            msg.setData(bundle);
            fragment.getUIHandler().sendMessage(msg);
            // Runs the handler so that the panel and the reason are set before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, fragment.deviceBondFaild.getVisibility());
            assertEquals(string(reasons[i]), text(fragment.bond_faild_reason));
        }
        // The token error ends the session.
        assertEquals("", ECGApplication.getUsertoken());
    }

    @Test
    public void theVoiceSwitchMutesTheSoundsButTheCompletionStillComes() {
        // Every sound gets 100 ms of length and no preparation delay, so 200 ms on the clock
        // covers one playback.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        final List<MediaPlayer> done = new ArrayList<>();
        VoicePlayMp3.OnCompletionListener listener = new VoicePlayMp3.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                done.add(mp);
            }
        };
        RawPlayImp.getInstance().setTag(true);
        RawPlayImp.getInstance().playMp3(1, listener);
        // With sound on, completion comes only once the looper plays the sound to its end.
        assertTrue(done.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, done.size());
        assertTrue(done.get(0) != null);

        // With sound off, the listener is called at once and with a null player, without the
        // looper running.
        RawPlayImp.getInstance().setTag(false);
        RawPlayImp.getInstance().playMp3(1, listener);
        assertEquals(2, done.size());
        assertNull(done.get(1));
    }
}
