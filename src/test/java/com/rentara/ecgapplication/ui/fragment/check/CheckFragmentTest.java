/*
 * Robolectric tests of the check tab's live ECG measurement, driven through BLEManager's simulated
 * battery, heart rate, streaming, lead mode and patch presence, and through Bluetooth and location
 * broadcasts. Each test starts with open(serial, stored firmware) and then waits on the screen
 * conditions in the order written. The tests also check the bound device of type "30000", the
 * analysis and firmware version checks, the device page's unbind, and the menus that write the
 * duration, profile, analysis mode and blood-pressure entry.
 */
package com.rentara.ecgapplication.ui.fragment.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.TestSupport;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.CheckAIPBVersionImp;
import com.rentara.ecgapplication.i_joggle.imp.CheckFWVersionImp;
import com.rentara.ecgapplication.ui.activity.BasicInfoActivity;
import com.rentara.ecgapplication.ui.activity.EditNNipActivity;
import com.rentara.ecgapplication.ui.activity.mine.EcgDeviceActivity;
import com.rentara.ecgapplication.utils.SsUtil;
import com.rentara.viewlibrary.view.ProgressView;
import com.telrerex.blelibrary.BLEManager;
import com.telrerex.charting.charts.ECGChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The live measurement on the check tab, with the simulated patch and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckFragmentTest extends CheckScreen {

    @Test
    public void measuresFromTheBoundPatch() throws Exception {
        // Battery 20 must bring up the low-battery notice. Heart rate 90 must show a value the
        // regex below accepts.
        BLEManager.setSimulatedBattery(20);
        BLEManager.setSimulatedHeartRate(90);
        open(BLEManager.PATCH_SN, "200");
        until(showing(R.string.string_check_patch_connected));
        until(showing(R.string.string_check_low_battery));
        until(drawing());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Accepts 88 through 92, a margin of two beats either side of the 90 that was set.
                return text(R.id.tvBmpRate).matches("(8[8-9]|9[0-2])");
            }
        });
        // the title bar keeps its own height: the heart rate and the chart are laid out on screen
        int screen = main.getWindow().getDecorView().getHeight();
        // Each view must have a nonzero height, and its bottom edge (top in window plus height)
        // must lie within the decor view's height.
        for (int id : new int[]{R.id.tvBmpRate, R.id.ecgChartView}) {
            View view = check.getView().findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.getHeight() > 0 && at[1] + view.getHeight() <= screen);
        }
        ProgressView progress = check.getView().findViewById(R.id.progressView);
        // The default duration shows "40s". After time_set "2" the next test expects "60s".
        assertEquals("40s", progress.getRightText());
        assertTrue(progress.getProgress() > 0);
        // the analysis' network version was reported and the server's is newer; the daily
        // firmware check ran; the patch's firmware replaced the stored one
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CheckAIPBVersionImp.getInstance().isHasNewVersion();
            }
        });
        assertTrue(CheckFWVersionImp.getInstance().getFwUpdateBean(main).getFwIsUpgrade() > 0);
        // The bound device's stored firmware "200" must be replaced by "210".
        assertEquals("210", BindDeviceImp.getInstance().getBindDeviceWithType("30000").getDevfwver());
    }

    @Test
    public void theNoDataWatchdogReconnects() throws Exception {
        // bound with no firmware stored: the patch's own fills it in
        open(BLEManager.PATCH_SN, null);
        until(drawing());
        assertEquals("210", BindDeviceImp.getInstance().getBindDeviceWithType("30000").getDevfwver());
        // With streaming off the chart's data must empty. With streaming back on, drawing must
        // resume.
        BLEManager.setSimulatedStreaming(false);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ECGChart) check.getView().findViewById(R.id.ecgChartView)).getData().isEmpty();
            }
        });
        BLEManager.setSimulatedStreaming(true);
        until(drawing());
    }

    @Test
    public void aLeadModeChangeMidSessionReconnects() throws Exception {
        open(BLEManager.PATCH_SN, "210");
        until(drawing());
        // Lead mode 1 mid-session must show the cable-in notice and then drawing again.
        BLEManager.setSimulatedLeadMode(1);
        until(showing(R.string.string_check_cable_in));
        until(drawing());
    }

    @Test
    public void anUnboundPatchLeadsToTheDevicePageWhichUnbinds() throws Exception {
        // OTHER_SN is not the bound patch, so string_found_not_bond_device must be shown in a
        // MaterialDialog.
        open(OTHER_SN, "210");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                        && main.getString(R.string.string_found_not_bond_device).equals(
                        ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button starts the device page through the application, not through main, so
        // the intent is taken from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EcgDeviceActivity.class.getName(), next.getComponent().getClassName());
        final EcgDeviceActivity device = Robolectric.buildActivity(EcgDeviceActivity.class, next).setup().get();
        assertTrue(((TextView) device.findViewById(R.id.tv_ecg_device)).getText().toString().contains(OTHER_SN));
        // Unbinding must finish the page and leave no bound device of type "30000".
        device.findViewById(R.id.btn_unbind_ecg_device).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.isFinishing();
            }
        });
        assertNull(BindDeviceImp.getInstance().getBindDeviceWithType("30000"));
    }

    /**
     * The failure message is String.valueOf(o), so a failing check shows the value that was found.
     */
    static void assertNull(Object o) {
        assertTrue(String.valueOf(o), o == null);
    }

    @Test
    public void theMenusSetTheDurationPersonModeAndBloodPressure() throws Exception {
        ECGApplication.getSpUtils().putBoolean("is_show_bp", false);
        BLEManager.setSimulatedPatchPresent(false);
        open(BLEManager.PATCH_SN, "210");
        // duration
        check.getView().findViewById(R.id.img_show_check_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The duration item tagged "2" must store time_set "2" and show "60s".
        menu.getContentView().findViewWithTag("2").performClick();
        run(300);
        assertEquals("2", ECGApplication.getSpUtils().getString("time_set", "1"));
        assertEquals("60s", ((ProgressView) check.getView().findViewById(R.id.progressView)).getRightText());
        // person: add opens the profile form, whose result selects the new profile
        check.getView().findViewById(R.id.rightClick).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView people = picker.getContentView().findViewById(R.id.lv_test_person);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getCount() == 2;
            }
        });
        picker.getContentView().findViewById(R.id.btn_add_person).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(BasicInfoActivity.class.getName(), add.getComponent().getClassName());
        // Index of the ss1002 row in the two-row picker: 1 when it is the second stored user,
        // otherwise 0.
        int other = "ss1002".equals(SsUtil.getInstance().getAllUser().get(1).getSsid()) ? 1 : 0;
        // A RESULT_CREATED result whose intent action is "ss1002" must check that profile's row in
        // the picker.
        check.onActivityResult(1, BasicInfoActivity.RESULT_CREATED, new Intent("ss1002"));
        assertEquals(other, people.getCheckedItemPosition());
        // Picking the row must make ss1002 the current user and show its name in tvPerson.
        shadowOf(people).performItemClick(other);
        run(300);
        assertEquals("ss1002", SsUtil.getInstance().getCurrentUser().getSsid());
        assertEquals(SsUtil.getUserName(SsUtil.getInstance().getCurrentUser()), text(R.id.tvPerson));
        // analysis mode
        check.getView().findViewById(R.id.spinner).performClick();
        PopupWindow modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second item of the mode list must set the spinner's text to "CHECK".
        shadowOf((ListView) modes.getContentView()).performItemClick(1);
        assertEquals("CHECK", ((Button) check.getView().findViewById(R.id.spinner)).getText().toString());
        // blood pressure
        View record = check.getView().findViewById(R.id.record_blood);
        assertEquals(View.VISIBLE, record.getVisibility());
        run(100);
        record.performClick();
        run(100);
        assertEquals(EditNNipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bluetoothAndLocationChangesArePrompted() throws Exception {
        open(BLEManager.PATCH_SN, "210");
        until(drawing());
        // The adapter is switched off and the state change is broadcast by hand, which must bring
        // up string_bluetooth_closed. Switching it on and broadcasting STATE_ON must restart
        // drawing.
        BluetoothAdapter.getDefaultAdapter().disable();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        until(showing(R.string.string_bluetooth_closed));
        BluetoothAdapter.getDefaultAdapter().enable();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        until(drawing());
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off and PROVIDERS_CHANGED broadcast, a MaterialDialog with
        // string_loction_permissions must be the latest dialog.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        run(200);
        MaterialDialog gps = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(gps);
        assertEquals(main.getString(R.string.string_loction_permissions), gps.getContentView().getText().toString());
    }
}
