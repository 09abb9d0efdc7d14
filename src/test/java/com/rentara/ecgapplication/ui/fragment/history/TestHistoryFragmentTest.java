/*
 * Tests the history tab against the server's "ecg_data" table and the local EcgData store.
 * openHistory logs in, lets the first download sync run, then appends server rows and clicks the
 * "History" tab, so the rows can reach the list only through the tab's own fetches. row builds
 * such a server row. listed, position and open read the list adapter by ecgdataid, and settle
 * pumps the main looper until a condition holds. RxBus events (QUERY_DATA, UPDATE_REPORT_PAGE,
 * SSPROFILE_SELECT) make the fragment reload. closeHistory removes the fragment after each test.
 */
package com.rentara.ecgapplication.ui.fragment.history;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static com.rentara.ecgapplication.TestSupport.resetDebounce;
import static com.rentara.ecgapplication.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.bean.EcgDataHstory;
import com.rentara.ecgapplication.bean.eventBean.QueryDataEvent;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.greendb3.EcgDataDao;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.adapter.history.NewHistotyAdapter;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.ui.rx.RxManager;
import com.rentara.ecgapplication.utils.SsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class TestHistoryFragmentTest {
    private MainActivity main;
    private TestHistoryFragment history;

    /** Logs in, lets the first sync end, stores the server rows, then opens the history tab. */
    private void openHistory(String... serverRows) throws Exception {
        main = loginAndOpenMain();
        DownloadSyncService.instance().needDownloadSyc();
        for (String row : serverRows) {
            // Rows go straight into the server's table as parsed JSON objects, after the first
            // sync has run.
            server().tables.get("ecg_data").add(JsonParser.parseString(row).getAsJsonObject());
        }
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("History".equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Read back from the container after the tab click; the helpers below use its view.
        history = (TestHistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String row(String id, String ssid, String time, String viewstate) {
        // The timestamp is the time with every non-digit removed, so rows sort by that digit
        // string, and an empty time gives an empty timestamp. The user id and the duration of 30
        // are fixed.
        return "{\"ecgdataid\":\"" + id + "\",\"userid\":\"10001\",\"ssid\":\"" + ssid + "\",\"timestamp\":\"" + time.replaceAll("\\D", "")
                + "\",\"detecttime\":\"" + time + "\",\"detectdur\":\"30\",\"checkedviewstate\":\"" + viewstate + "\"}";
    }

    private PullToRefreshListView listView() {
        return history.getView().findViewById(R.id.pullToRefreshListView);
    }

    private NewHistotyAdapter adapter() {
        Adapter adapter = listView().getRefreshableView().getAdapter();
        // The adapter is unwrapped only when the list has put a HeaderViewListAdapter around it.
        return (NewHistotyAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** The listed ids, in order, of those given. */
    private List<String> listed(String... ids) {
        // Only the given ids are kept, in list order, so other records in the list do not change
        // the comparison.
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            String id = ((EcgDataHstory) adapter().getItem(i)).getEcgdataid();
            if (Arrays.asList(ids).contains(id)) {
                listed.add(id);
            }
        }
        return listed;
    }

    private int position(String id) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (id.equals(((EcgDataHstory) adapter().getItem(i)).getEcgdataid())) {
                return i;
            }
        }
        // Returns -1 when the id is not in the list.
        return -1;
    }

    private void open(String id) {
        // Builds the row's view and clicks it, which runs the adapter's handler for that record.
        adapter().getView(position(id), null, listView().getRefreshableView()).performClick();
    }

    private static String serverState(String id) throws Exception {
        // Reads checkedviewstate from the first server row with the id; if no row matches, get(0)
        // throws.
        return server().rows("ecg_data", "ecgdataid", id).get(0).get("checkedviewstate").getAsString();
    }

    /** Runs the main looper, its clock moving 3 ms a round (1.5 s in all), until the condition holds. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Unlike CheckScreen.until, the clock moves before each check. The 20 ms sleeps allow up
        // to about 10 s of real time for background work.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private Callable<Boolean> listing(final List<String> expected, final String... ids) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality of lists, so both order and membership must match.
                return expected.equals(listed(ids));
            }
        };
    }

    private static SsProfileBean profile(String ssid) {
        for (SsProfileBean profile : SsUtil.getInstance().getAllUser()) {
            if (ssid.equals(profile.getSsid())) {
                return profile;
            }
        }
        // Returns null when no profile has the ssid; that null would then be posted as the event's
        // payload.
        return null;
    }

    private static Callable<Boolean> sizeAtLeast(final List<?> list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() >= size;
            }
        };
    }

    /** The history list stops listening, as when the tab closes. */
    @After
    public void closeHistory() {
        if (history != null) {
            // Without this removal the fragment would still react to bus events posted in later
            // tests.
            main.getSupportFragmentManager().beginTransaction().remove(history).commitNow();
        }
    }

    @Test
    public void theTabListsTheProfilesRecordsNewestFirstAndFetchesAFewFromTheServer() throws Exception {
        openHistory(row("e7101", "ss1001", "2026-12-01 08:00:00", "10000"));
        // The server row e7101 is listed ahead of e5001.
        settle(listing(Arrays.asList("e7101", "e5001"), "e7101", "e5001"));
    }

    @Test
    public void pullsFetchPagesFromTheServerAndStopTheSpinner() throws Exception {
        final List<Object> fetched = new ArrayList<>();
        // Each QUERY_DATA event is recorded, so the test can tell when a new load has gone out.
        new RxManager().on(Constant.QUERY_DATA, new Action1<Object>() {
            @Override
            public void call(Object event) {
                fetched.add(event);
            }
        });
        openHistory();
        settle(listing(Arrays.asList("e5001"), "e5001"));
        // The count before switching profile, so the wait below needs a load that comes after the
        // switch.
        int before = fetched.size();
        // Switches the tab to profile ss1002.
        RxBus.getInstance().post(Constant.UPDATE_REPORT_PAGE, profile("ss1002"));
        // Once the first load of the other profile has fetched its records, the server gets more.
        settle(sizeAtLeast(fetched, before + 1));
        String[] ids = new String[12];
        // Twelve rows for ss1002, with ids e7210 to e7221 and day fields 10 to 21, so a higher id
        // is a newer row.
        for (int i = 0; i < 12; i++) {
            ids[i] = "e72" + (10 + i);
            server().tables.get("ecg_data").add(JsonParser.parseString(row(ids[i], "ss1002", "2026-11-" + (10 + i) + " 09:00:00", "20000")).getAsJsonObject());
        }
        resetDebounce();
        // The spinner shows as when pulled; the release calls the listener.
        listView().setRefreshing(false);
        history.onPullDownToRefresh(listView());
        // The first pull lists the ten newest, e7221 down to e7212; the pull-up then adds e7211
        // and e7210 after them. The spinner must have stopped after each one.
        List<String> newest = Arrays.asList("e7221", "e7220", "e7219", "e7218", "e7217", "e7216", "e7215", "e7214", "e7213", "e7212");
        settle(listing(newest, ids));
        assertFalse(listView().isRefreshing());
        resetDebounce();
        listView().setRefreshing(false);
        history.onPullUpToRefresh(listView());
        List<String> all = new ArrayList<>(newest);
        all.addAll(Arrays.asList("e7211", "e7210"));
        settle(listing(all, ids));
        assertFalse(listView().isRefreshing());
    }

    @Test
    public void openingARecordMarksItReadHereAndOnTheServerAndShowsItsResult() throws Exception {
        openHistory(row("e7301", "ss1001", "2026-12-02 10:30:00", "10000"));
        settle(listing(Arrays.asList("e7301"), "e7301"));
        open("e7301");
        // The dialog shows the row's detecttime and its detectdur of "30" as "30 s".
        String shown = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertTrue(shown, shown.contains("2026-12-02 10:30:00") && shown.contains("30 s"));
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "20000".equals(serverState("e7301"));
            }
        });
        // The local copy in ECG_DATA_LIST has its stored JSON updated to the same state.
        EcgData local = (EcgData) DataManager.getInstance().queryOne(DataManager.ECG_DATA_LIST, "e7301");
        assertTrue(local.getData().contains("\"checkedviewstate\":\"20000\""));
    }

    @Test
    public void sortsNewestFirstWithRowsWithoutATimeLast() throws Exception {
        openHistory();
        // Indexes 1 and 4 have no time. By time the order is index 5, 2, 0, 3, and only those
        // first four positions are checked, so the two rows with no time may come last in either
        // order.
        String[] times = {"2026-10-02 08:00:00", "", "2026-10-03 08:00:00", "2026-10-01 08:00:00", "", "2026-10-04 08:00:00"};
        String[] ids = new String[times.length];
        for (int i = 0; i < times.length; i++) {
            ids[i] = "e740" + i;
            DataManager.getInstance().addOne(DataManager.ADD_ECG_DATA, new EcgData(null, ids[i], "10001", "ss1002", "" + i, times[i], "", "ss1002" + i,
                    row(ids[i], "ss1002", times[i], "20000")), false, false);
        }
        // Selecting ss1002 reloads the list from the six local rows just added.
        RxBus.getInstance().post(Constant.SSPROFILE_SELECT, profile("ss1002"));
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> listed = listed(ids);
                return listed.size() == 6 && listed.subList(0, 4).equals(Arrays.asList("e7405", "e7402", "e7400", "e7403"));
            }
        });
    }

    @Test
    public void aRecordAlreadyReadIsNotQueuedAgain() throws Exception {
        openHistory(row("e7501", "ss1001", "2026-12-03 10:00:00", "10000"), row("e7502", "ss1001", "2026-12-03 11:00:00", "10000"));
        settle(listing(Arrays.asList("e7502", "e7501"), "e7501", "e7502"));
        // Read here already, while the server still has it unread.
        EcgData read = (EcgData) DataManager.getInstance().queryOne(DataManager.ECG_DATA_LIST, "e7501");
        read.setData(row("e7501", "ss1001", "2026-12-03 10:00:00", "20000"));
        DataManager.getInstance().updateWhere(DataManager.UPDATE_ECG_DATA, read, EcgDataDao.Properties.Ecgdataid.eq("e7501"), false, false);
        // The reload is awaited until the list row for e7501 shows the local state, so the open
        // below sees it as read.
        RxBus.getInstance().post(Constant.QUERY_DATA, new QueryDataEvent());
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "20000".equals(((EcgDataHstory) adapter().getItem(position("e7501"))).getEcgDataBean().getCheckedviewstate());
            }
        });
        open("e7501");
        open("e7502");
        // The uploads go in order: once the second is taken, a first one would have been too.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "20000".equals(serverState("e7502"));
            }
        });
        // e7501 was already read when opened, so its server state is never changed.
        assertEquals("10000", serverState("e7501"));
    }
}
