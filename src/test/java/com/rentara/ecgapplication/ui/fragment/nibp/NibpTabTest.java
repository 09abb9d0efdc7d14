/*
 * Exercises the blood-pressure tab inside MainActivity with a SimulatedCuff and the server from
 * TestSupport. Without a bound cuff the tab shows the bind list; with one it connects, measures,
 * starts the result screen and saves the reading on the server. The card refreshes when
 * DataManager.SS_NIBP_DATA_LIST is posted on RxBus. Other tests cover error dialogs across detach
 * and attach, rejected results, error texts, history order, manual entry, picking a profile from
 * the label, and unbinding.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import static com.rentara.ecgapplication.TestSupport.server;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.advance;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.bindCuff;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.click;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.login;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.openTab;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.shown;
import static com.rentara.ecgapplication.ui.fragment.nibp.NibpTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.NIBPResultBean;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.activity.EditNNipActivity;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.activity.NibpResultActivity;
import com.rentara.ecgapplication.ui.activity.SelectSSprofileActivity;
import com.rentara.ecgapplication.ui.rx.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The blood-pressure tab of the main screen, with the simulated cuff and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NibpTabTest {
    private SimulatedCuff cuff;

    @Before
    public void setUp() throws Exception {
        NibpTesting.reset();
        cuff = SimulatedCuff.install();
    }

    /**
     * Logs in with the cuff bound, opens the tab and lets it connect.
     */
    private NibpFragment connectedTab(MainActivity main) throws Exception {
        bindCuff();
        NibpFragment tab = openTab(main, NibpFragment.class);
        // 2000 ms of simulated time lets the tab connect before the tip is checked.
        advance(2000);
        assertEquals(main.getString(R.string.detective_connected), text(tab.getView(), R.id.start_detect_tips));
        return tab;
    }

    @Test
    public void withoutACuffTheTabBindsTheOneFound() throws Exception {
        MainActivity main = login();
        BindNibpDeviceFragment bind = openTab(main, BindNibpDeviceFragment.class);
        ListView found = bind.getView().findViewById(R.id.bind_nibp_list);
        // Exactly one cuff is found; picking it binds it, and the tab switches to NibpFragment.
        assertEquals(1, found.getCount());
        shadowOf(found).performItemClick(0);
        waitFor(() -> shown(main) instanceof NibpFragment);
        // The server's device row for serial 001122334455 carries the cuff's MAC address.
        assertEquals(SimulatedCuff.MAC, server().rows("devices", "devsn", "001122334455").get(0).get("macaddr").getAsString());
    }

    @Test
    public void aMeasurementOpensTheResultWhichIsSavedAndShownOnTheCard() throws Exception {
        MainActivity main = login();
        NibpFragment tab = connectedTab(main);
        click(tab.getView(), R.id.start_detect);
        advance(450);
        // After 450 ms the display shows the running pressure "80"; 800 ms later the result screen
        // has been started.
        assertEquals("80", text(tab.getView(), R.id.detect_data));
        advance(800);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(NibpResultActivity.class.getName(), result.getComponent().getClassName());
        NibpResultActivity shown = Robolectric.buildActivity(NibpResultActivity.class, result).setup().get();
        assertEquals(main.getString(R.string.nipb_normal), text(shown.getWindow().getDecorView(), R.id.nibp_result_level));
        // The result 128 is saved to the server once, and the card only shows it after the RxBus
        // post, which uses the list name as both tag and payload.
        waitFor(() -> server().rows("nibp_data", "systolic", "128").size() == 1);
        RxBus.getInstance().post(DataManager.SS_NIBP_DATA_LIST, DataManager.SS_NIBP_DATA_LIST);
        advance(10);
        assertEquals("128", text(tab.getView(), R.id.last_detect_high_vol));
        assertEquals("72", text(tab.getView(), R.id.last_detect_heart_rate));
    }

    @Test
    public void anErrorKeepsItsDialogOverAPauseUntilTheCuffGoes() throws Exception {
        MainActivity main = login();
        NibpFragment tab = connectedTab(main);
        // Error code 2 has its own text, R.string.detect_error_ee2.
        cuff.error = 2;
        click(tab.getView(), R.id.start_detect);
        advance(1100);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.detect_error_ee2), shadowOf(error).getMessage().toString());
        for (int i = 0; i < 2; i++) {
            main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        }
        // Detaching and attaching the tab twice leaves the dialog up; 500 ms more closes it.
        assertTrue(error.isShowing());
        advance(500);
        assertFalse(error.isShowing());
    }

    @Test
    public void theResultChecksAndTheErrorTextsHoldOnTheTab() throws Exception {
        MainActivity main = login();
        NibpFragment tab = connectedTab(main);
        // A null result and a bean built from (70, 120, 0) both show R.string.detect_error as new
        // dialogs and start no result screen.
        tab.detectOver(null);
        advance(10);
        assertEquals(main.getString(R.string.detect_error), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        MaterialDialog noResult = (MaterialDialog) ShadowDialog.getLatestDialog();
        tab.detectOver(new NIBPResultBean(70, 120, 0));
        advance(10);
        assertTrue(ShadowDialog.getLatestDialog() != noResult);
        assertEquals(main.getString(R.string.detect_error), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Codes 5 and 6 share the exception text; 17 falls back to R.string.detect_error.
        int[][] texts = {{5, R.string.detect_error_exception}, {6, R.string.detect_error_exception}, {17, R.string.detect_error}};
        for (int[] code : texts) {
            tab.detectError(code[0]);
            advance(10);
            assertEquals(main.getString(code[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void historyListsTheProfilesReadingsNewestFirst() throws Exception {
        MainActivity main = login();
        bindCuff();
        NibpFragment tab = openTab(main, NibpFragment.class);
        advance(10);
        // A reading of 150/70, pulse 66, saved straight to ss1001, then the post refreshes the
        // card.
        EditNNipActivity.saveReading("ss1001", 150, 70, 66);
        RxBus.getInstance().post(DataManager.SS_NIBP_DATA_LIST, DataManager.SS_NIBP_DATA_LIST);
        advance(10);
        assertEquals(main.getString(R.string.bpdetect_danchunxinggaoxueya), text(tab.getView(), R.id.last_detect_text));
        click(tab.getView(), R.id.nipb_history);
        waitFor(() -> shown(main) instanceof NibpHistoryFragment);
        ListView list = shown(main).getView().findViewById(R.id.nibp_history_list);
        assertEquals(DataManager.getInstance().queryAll(DataManager.SS_NIBP_DATA_LIST, "ss1001").size(), list.getCount());
        // The newest reading, 150/70, is first in the history list.
        assertTrue(list.getItemAtPosition(0).toString().contains("150/70"));
    }

    @Test
    public void editOpensTheEntryWhichSavesATypedReading() throws Exception {
        MainActivity main = login();
        bindCuff();
        NibpFragment tab = openTab(main, NibpFragment.class);
        click(tab.getView(), R.id.edit_bp);
        Intent edit = shadowOf(main).getNextStartedActivity();
        EditNNipActivity entry = Robolectric.buildActivity(EditNNipActivity.class, edit).setup().get();
        ((EditText) entry.findViewById(R.id.edit_nnip_systolic)).setText("133");
        ((EditText) entry.findViewById(R.id.edit_nnip_diastolic)).setText("0");
        ((EditText) entry.findViewById(R.id.edit_nnip_hr)).setText("61");
        entry.findViewById(R.id.edit_nnip_save).performClick();
        // A diastolic of 0 is refused and the entry screen stays open; 86 is accepted, the screen
        // finishes and the server gets the row.
        assertFalse(entry.isFinishing());
        ((EditText) entry.findViewById(R.id.edit_nnip_diastolic)).setText("86");
        entry.findViewById(R.id.edit_nnip_save).performClick();
        assertTrue(entry.isFinishing());
        waitFor(() -> server().rows("nibp_data", "systolic", "133").size() == 1);
    }

    @Test
    public void thePersonPickedFromTheLabelIsShownAndGetsTheNextReading() throws Exception {
        MainActivity main = login();
        bindCuff();
        NibpFragment tab = openTab(main, NibpFragment.class);
        // The label answers once the profiles are loaded.
        final Intent[] started = new Intent[1];
        // Each poll clicks again and keeps the started intent in started[0], an array so the
        // lambda can write it.
        waitFor(() -> {
            click(tab.getView(), R.id.historytvPerson);
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        Intent pick = started[0];
        assertEquals(SelectSSprofileActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is opened without its add option.
        assertFalse(pick.getBooleanExtra("is_show_add", true));
        ListView people = Robolectric.buildActivity(SelectSSprofileActivity.class, pick).setup().get().findViewById(R.id.ssprofile_list);
        for (int i = 0; i < people.getCount(); i++) {
            // Clicks the row whose item is "Mother".
            if ("Mother".equals(people.getItemAtPosition(i))) shadowOf(people).performItemClick(i);
        }
        advance(10);
        assertEquals("Mother", text(tab.getView(), R.id.historytvPerson));
        click(tab.getView(), R.id.edit_bp);
        EditNNipActivity entry = Robolectric.buildActivity(EditNNipActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) entry.findViewById(R.id.edit_nnip_systolic)).setText("124");
        ((EditText) entry.findViewById(R.id.edit_nnip_diastolic)).setText("79");
        ((EditText) entry.findViewById(R.id.edit_nnip_hr)).setText("66");
        entry.findViewById(R.id.edit_nnip_save).performClick();
        waitFor(() -> server().rows("nibp_data", "systolic", "124").size() == 1);
        // The next typed reading is saved under profile ss1002, the one picked.
        assertEquals("ss1002", server().rows("nibp_data", "systolic", "124").get(0).get("ssid").getAsString());
    }

    @Test
    public void unbindingTheCuffBringsBackTheBindScreen() throws Exception {
        MainActivity main = login();
        bindCuff();
        NibpFragment tab = openTab(main, NibpFragment.class);
        click(tab.getView(), R.id.bpdevice_unbind);
        // Unbinding deletes the server's device row and the tab falls back to the bind screen.
        waitFor(() -> shown(main) instanceof BindNibpDeviceFragment);
        assertTrue(server().rows("devices", "devsn", "001122334455").isEmpty());
    }
}
