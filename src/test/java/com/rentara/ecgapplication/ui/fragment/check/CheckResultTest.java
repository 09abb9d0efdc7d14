/*
 * Runs a whole simulated measurement on the check tab and checks its outcome: the intent that
 * opens WarningActivity, the EcgData row saved under that intent's "ecg_db_id", the upload seen
 * through "get_ecg_data_list", the history list and the result screen. measure sets the patch's
 * heart rate, opens the tab through CheckScreen.open and pumps the app clock until the next
 * started activity is WarningActivity. record and symptoms read the saved row back by id. Most
 * tests call TestSupport.diseaseCloud() first, and the @After hook calls it again, because one
 * test stops DiseaseCloud and another raises the simulated noise.
 */
package com.rentara.ecgapplication.ui.fragment.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.TestSupport;
import com.rentara.ecgapplication.bean.EcgDataHstory;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.activity.check.WarningActivity;
import com.rentara.ecgapplication.ui.fragment.history.TestHistoryFragment;
import com.rentara.ecgapplication.utils.SsUtil;
import com.telrerex.blelibrary.BLEManager;

import ecgcloud.DiseaseCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The end of a measurement: the report, the cloud classification, the retest, the saved and
 * uploaded record and its result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckResultTest extends CheckScreen {

    /** Measures the 40 s and answers the result screen that opens. */
    Intent measure(int heartRate) throws Exception {
        // The rate is set before open, so the stream that the check tab starts on opening already
        // carries it.
        BLEManager.setSimulatedHeartRate(heartRate);
        open(BLEManager.PATCH_SN, "210");
        // A one-element array lets the anonymous Callable hand the intent back, because a captured
        // local must be effectively final.
        final Intent[] result = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each poll drops any
                // intent that is not for WarningActivity and moves on to the next one.
                result[0] = shadowOf(main).getNextStartedActivity();
                return result[0] != null && WarningActivity.class.getName().equals(result[0].getComponent().getClassName());
            }
        });
        return result[0];
    }

    /** The record saved locally with the id. */
    static EcgData record(long id) {
        // Scans every ADD_ECG_DATA row. The AssertionError below carries the id, so a measurement
        // that saved nothing fails here rather than with a null later.
        for (Object row : DataManager.getInstance().queryAll(DataManager.ADD_ECG_DATA)) {
            if (((EcgData) row).getId() == id) return (EcgData) row;
        }
        throw new AssertionError("no record " + id);
    }

    static String symptoms(long id) {
        // Parses the row's stored JSON and returns its "ecgsymp" member as JSON text, so a
        // one-string array compares as ["0.0"] with the quotes included.
        return JsonParser.parseString(record(id).getData()).getAsJsonObject().get("ecgsymp").toString();
    }

    @After
    public void cloudBack() throws Exception {
        BLEManager.setSimulatedNoise(0);
        TestSupport.diseaseCloud();
    }

    @Test
    public void aCleanMeasurementIsSavedUploadedAndListed() throws Exception {
        TestSupport.diseaseCloud();
        Intent result = measure(72);
        // The default of -1 matches no saved id, so a missing extra fails inside record.
        long id = result.getLongExtra("ecg_db_id", -1);
        assertEquals("[\"0.0\"]", symptoms(id));
        // The default is true, so the assertion passes only when the extra is present and false.
        assertFalse(result.getBooleanExtra("isSuspectedFlag", true));
        final EcgData saved = record(id);
        // The record belongs to the logged-in user's ssid, which is also the key of the server
        // query below.
        assertEquals(SsUtil.getInstance().getCurrentUser().getSsid(), saved.getSsid());
        // Polls the server's list for that ssid until it is a List whose text contains the saved
        // timestamp, which shows that the upload has arrived.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object list = HttpServiceManager.getInstance().post("get_ecg_data_list", Collections.singletonMap("ssid", saved.getSsid())).getData();
                return list instanceof List && list.toString().contains(saved.getTimestamp());
            }
        });
        // Builds WarningActivity from the same intent that the check screen started, so the text
        // comes from the real extras.
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class, result).setup().get();
        String text = ((TextView) warning.findViewById(R.id.tv_warning_result)).getText().toString();
        assertTrue(text, text.contains("0.0") && text.contains(warning.getString(R.string.warning_normal)));
        // after a pull on the history tab the downloaded record is the saved one, listed once
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        // The tab is found by its label, not by its position.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("History".equals(((TextView) tabs.getChildAt(i)).getText().toString())) tabs.getChildAt(i).performClick();
        }
        TestHistoryFragment history = (TestHistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final PullToRefreshListView list = history.getView().findViewById(R.id.pullToRefreshListView);
        // The debounce is reset and the spinner is shown before the listener is called directly,
        // the same steps a user's pull would cause.
        TestSupport.resetDebounce();
        list.setRefreshing(false);
        history.onPullDownToRefresh(list);
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the rows are
        // read from the wrapped one.
        final Adapter adapter = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        final List<Integer> rows = new ArrayList<>();
        // Rows are gathered again on each poll. The condition needs exactly one row with the saved
        // timestamp and an ecgdataid starting with "e", the form the server's ids take, so the
        // downloaded copy has taken the local row's place instead of being added beside it.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (saved.getTimestamp().equals(((EcgDataHstory) adapter.getItem(i)).getEcgDataBean().getTimestamp())) rows.add(i);
                }
                return rows.size() == 1 && String.valueOf(((EcgDataHstory) adapter.getItem(rows.get(0))).getEcgdataid()).startsWith("e");
            }
        });
        final String ecgdataid = ((EcgDataHstory) adapter.getItem(rows.get(0))).getEcgdataid();
        // Clicking the built row view runs the adapter's open handler, which must set the server
        // row's checkedviewstate to "20000".
        adapter.getView(rows.get(0), null, list.getRefreshableView()).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return TestSupport.server().rows("ecg_data", "ecgdataid", ecgdataid).get(0).toString().contains("\"checkedviewstate\":\"20000\"");
            }
        });
    }

    @Test
    public void aNoisyMeasurementAsksForARetest() throws Exception {
        TestSupport.diseaseCloud();
        // With noise at 800 the trace still draws (more than 512 chart points), then the status
        // asks to measure again.
        BLEManager.setSimulatedNoise(800);
        open(BLEManager.PATCH_SN, "210");
        until(drawing());
        until(showing(R.string.string_check_measure_again));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Only the next started intent is checked: either none was started or it is not the result
        // screen.
        assertTrue(next == null || !WarningActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void theCloudClassificationReachesTheResult() throws Exception {
        TestSupport.diseaseCloud();
        // At 120 bpm the cloud answers with "R00.0" counted once, and that answer alone makes the
        // result suspected here.
        Intent result = measure(120);
        assertTrue(result.getStringExtra("diseaseFromCloud"), result.getStringExtra("diseaseFromCloud").contains("\"R00.0\":1"));
        assertTrue(result.getBooleanExtra("isSuspectedFlag", false));
        assertEquals("[\"R00.0\"]", symptoms(result.getLongExtra("ecg_db_id", -1)));
    }

    @Test
    public void anUnreachableCloudLeavesTheLocalResult() throws Exception {
        // With the cloud stopped, diseaseFromCloud is empty and the flag stays false, yet the
        // saved symptoms are still ["R00.0"], so that code comes from the local analysis.
        DiseaseCloud.stop();
        Intent result = measure(120);
        assertEquals("", result.getStringExtra("diseaseFromCloud"));
        assertFalse(result.getBooleanExtra("isSuspectedFlag", true));
        assertEquals("[\"R00.0\"]", symptoms(result.getLongExtra("ecg_db_id", -1)));
    }
}
