/*
 * Robolectric tests of the main screen's doctors and messages tabs: the doctor list and its order,
 * pull-to-refresh, entry by scanned text, the doctor page's sign-up and release button, and the
 * consultation list with its delete rules. Before each test the server's ss_doctors rows are
 * restored from deep copies taken once, because several tests sign doctors up or release them.
 * Each test logs in through openTab, which waits for both local tables to fill, clicks the tab by
 * its label and returns the fragment in fragment_container. All waiting goes through await, which
 * moves the main looper's clock on by 100 ms per poll so delayed posts run. Tests that change
 * local relations with storeRelation write d2001 back as signed (1, 2) and d2002 as unsigned (0,
 * 0), so later tests start from the same state.
 */
package com.rentara.ecgapplication.ui.fragment;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static com.rentara.ecgapplication.TestSupport.resetDebounce;
import static com.rentara.ecgapplication.TestSupport.server;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.TestSupport;
import com.rentara.ecgapplication.bean.DnDialogCreate;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.data.greendb3.DnDialog;
import com.rentara.ecgapplication.data.greendb3.DoctorPatient;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.AskDoctorImp;
import com.rentara.ecgapplication.ui.activity.AskDoctorActivity;
import com.rentara.ecgapplication.ui.activity.DoctorBasicActivity;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.ui.rx.RxManager;
import com.rentara.qrcode.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class DoctorScreensTest {
    /**
     * Static so that the snapshot taken on the first run is kept for later tests, since JUnit
     * builds a new instance of the class for each test.
     */
    private static List<JsonObject> seededRelations;
    private MainActivity main;

    /** The server's relations as seeded: the tests here sign doctors up and release them. */
    @Before
    public void seededRelations() throws Exception {
        // The server table is changed in place: this list is the one the server reads its rows
        // from.
        List<JsonObject> relations = server().tables.get("ss_doctors");
        // Only the first run copies the rows, so each later test gets the seeded rows back rather
        // than what an earlier test left behind.
        if (seededRelations == null) {
            seededRelations = copies(relations);
        }
        // Clearing and refilling keeps the same list object that the server holds, instead of
        // swapping in a new list it would not see.
        relations.clear();
        relations.addAll(copies(seededRelations));
    }

    /**
     * Deep copies, so that a test editing a row (for example with addProperty) cannot reach the
     * snapshot.
     */
    private static List<JsonObject> copies(List<JsonObject> rows) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject row : rows) {
            copies.add(row.deepCopy());
        }
        return copies;
    }

    /** Logs in, waits for the relations and dialogs to come down, opens the tab. */
    private Fragment openTab(int title) throws Exception {
        // Kept in a field, because nextStarted and the string lookups in the tests read it.
        main = loginAndOpenMain();
        // The rows themselves: a sync of an earlier test may still post the keys.
        await(() -> !DataManager.getInstance().queryAll(DataManager.DIAGNOSIS_DIALOG_LIST).isEmpty()
                && !DataManager.getInstance().queryAll(DataManager.SS_DOCTOR_LIST, "ss1001").isEmpty());
        // Each tab whose text equals getString(title) is clicked. If no tab matches, nothing is
        // clicked and the fragment already shown is returned.
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (main.getString(title).equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Runs the fragment transaction that the click posted, so findFragmentById sees the new
        // tab.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits for the condition, the main looper's clock running on meanwhile. */
    private static void await(final Callable<Boolean> condition) throws Exception {
        // Each poll first idles the main looper for 100 ms of its clock and then checks the
        // condition, so handlers posted with a delay get their turn.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Subscribes through a new RxManager and adds every object posted for the event to the
     * returned list as it arrives, so a test can later check whether the event fired.
     */
    private static List<Object> listen(String event) {
        final List<Object> received = new ArrayList<>();
        new RxManager().on(event, new Action1<Object>() {
            @Override
            public void call(Object o) {
                received.add(o);
            }
        });
        return received;
    }

    /**
     * Joins the doctor ids of mList in order with single spaces, for example "d2001 d2002". An
     * empty list gives "".
     */
    private static String ids(DoctorListFragment list) {
        StringBuilder ids = new StringBuilder();
        for (DoctorBean doctor : list.mList) {
            ids.append(doctor.getDoctorid()).append(' ');
        }
        return ids.toString().trim();
    }

    /**
     * Order counts: "d2002 d2001" does not match a list showing "d2001 d2002".
     */
    private static Callable<Boolean> shows(final DoctorListFragment list, final String ids) {
        return () -> ids.equals(ids(list));
    }

    /**
     * getNextStartedActivity removes each intent it returns, so started intents of another class
     * are dropped while waiting. The array lets the lambda hand the matching intent back.
     */
    private Intent nextStarted(Class<? extends Activity> type) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> {
            next[0] = shadowOf(main).getNextStartedActivity();
            return next[0] != null && type.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    /**
     * The row key is the doctor id followed by "ss1001", for example "d2002ss1001". The JSON body
     * carries signflag and signstep as strings.
     */
    private static void storeRelation(String doctorid, String signflag, String signstep) {
        DataManager.getInstance().updateOne(DataManager.SS_DOCTOR_LIST, new DoctorPatient(null, doctorid + "ss1001", doctorid, "ss1001",
                "{\"doctorid\":\"" + doctorid + "\",\"ssid\":\"ss1001\",\"signflag\":\"" + signflag + "\",\"signstep\":\"" + signstep + "\"}"), false, false);
    }

    /**
     * Requires the latest dialog to be a MaterialDialog; any other dialog makes this cast fail.
     */
    private static void confirmDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void doctorsTabListsTheProfilesDoctorsAndATapOpensTheDoctorPage() throws Exception {
        DoctorListFragment list = (DoctorListFragment) openTab(R.string.tab_doctors);
        await(shows(list, "d2001 d2002"));
        // The first row, d2001, must show the signed label.
        assertEquals(main.getString(R.string.string_doctor_signed),
                ((TextView) list.doctorAdapter.getView(0, null, list.pullToRefreshListView).findViewById(R.id.tv_doctor_state)).getText().toString());
        resetDebounce();
        ListView rows = list.pullToRefreshListView.getRefreshableView();
        // The list's header rows come first: the second doctor is Dr. Wang.
        int second = rows.getHeaderViewsCount() + 1;
        // The position includes the header rows, so it points at the second doctor row. The row's
        // view is passed as null.
        rows.performItemClick(null, second, rows.getItemIdAtPosition(second));
        // The doctor page gets the tapped DoctorBean as the serializable extra "Doctor_Info".
        DoctorBean doctor = (DoctorBean) nextStarted(DoctorBasicActivity.class).getSerializableExtra("Doctor_Info");
        assertEquals("d2002", doctor.getDoctorid());
        assertEquals("ss1001", doctor.getSsid());
    }

    @Test
    public void signedDoctorsComeFirstWhateverTheirOrder() throws Exception {
        DoctorListFragment list = (DoctorListFragment) openTab(R.string.tab_doctors);
        await(shows(list, "d2001 d2002"));
        // Makes d2001 unsigned and d2002 signed locally. Posting update_doctordn_page with the
        // profile must then re-sort the list with d2002 first.
        storeRelation("d2001", "0", "0");
        storeRelation("d2002", "1", "2");
        RxBus.getInstance().post("update_doctordn_page", list.ssProfileBean);
        await(shows(list, "d2002 d2001"));
        // Puts the two local relations back to their seeded values.
        storeRelation("d2001", "1", "2");
        storeRelation("d2002", "0", "0");
    }

    @Test
    public void pullingDownSyncsTheRelationsFromTheServer() throws Exception {
        DoctorListFragment list = (DoctorListFragment) openTab(R.string.tab_doctors);
        await(shows(list, "d2001 d2002"));
        // A copy of d2001's signed server row with doctorid changed to d2002, so that after the
        // pull the list is expected in the order "d2002 d2001".
        JsonObject signed = server().rows("ss_doctors", "doctorid", "d2001").get(0).deepCopy();
        signed.addProperty("doctorid", "d2002");
        server().tables.get("ss_doctors").add(signed);
        try {
            list.onPullDownToRefresh(list.pullToRefreshListView);
            await(shows(list, "d2002 d2001"));
        } finally {
            // Removes the added row, waits for the app's workers and sets d2002 back to unsigned
            // locally, so a late sync cannot leave it signed for the next test.
            server().tables.get("ss_doctors").remove(signed);
            TestSupport.awaitWorkers();
            storeRelation("d2002", "0", "0");
        }
    }

    /**
     * Clicks the scan entry and hands the main screen a RESULT_OK intent with the text under
     * "REQUEST_DATA", without building the scan screen.
     */
    private void scanned(DoctorListFragment list, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        list.lay_scan.performClick();
        shadowOf(main).receiveResult(nextStarted(ScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("REQUEST_DATA", text));
    }

    @Test
    public void aScannedLinkOrDoctorJsonOpensTheDoctorPageAndOtherTextIsRefused() throws Exception {
        DoctorListFragment list = (DoctorListFragment) openTab(R.string.tab_doctors);
        list.lay_scan.performClick();
        Intent scan = nextStarted(ScanActivity.class);
        // As on a device: the main screen goes behind the scan screen and gets the result
        // before it is in front again.
        Instrumentation instrumentation = ReflectionHelpers.getField(main, "mInstrumentation");
        instrumentation.callActivityOnPause(main);
        ActivityController<ScanActivity> scanScreen = Robolectric.buildActivity(ScanActivity.class, scan).setup();
        ((EditText) scanScreen.get().findViewById(ScanActivity.TEXT_ID)).setText("https://doctor.example.com/#/page?doctorid=d2002");
        scanScreen.get().findViewById(ScanActivity.OK_ID).performClick();
        scanScreen.pause();
        // Delivers exactly the result intent that the scan screen set when OK was clicked.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanScreen.get()).getResultIntent());
        instrumentation.callActivityOnResume(main);
        scanScreen.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // A SweetAlertDialog is shown while the doctor is looked up; the assertion after the page
        // starts requires it to be closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("d2002", ((DoctorBean) nextStarted(DoctorBasicActivity.class).getSerializableExtra("Doctor_Info")).getDoctorid());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        scanned(list, "{\"doctorid\":\"d2001\"}");
        assertEquals("d2001", ((DoctorBean) nextStarted(DoctorBasicActivity.class).getSerializableExtra("Doctor_Info")).getDoctorid());

        // Three texts that must be refused with string_error_qrcode: plain text, a link without
        // the "#/page?doctorid=" form, and JSON with no doctorid. The text is the assertion
        // message, so a failure names the input.
        for (String text : new String[]{"hello", "https://doctor.example.com/page?id=d2001", "{\"name\":\"x\"}"}) {
            ShadowToast.reset();
            scanned(list, text);
            assertEquals(text, main.getString(R.string.string_error_qrcode), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // Empty scan text must produce no toast at all.
        scanned(list, "");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    private static DoctorBasicActivity page(DoctorBean doctor) {
        // setup() and visible() take the page through creation and attach its window, so the
        // fragment's views exist.
        return Robolectric.buildActivity(DoctorBasicActivity.class,
                new Intent().putExtra("Doctor_Info", doctor)).setup().visible().get();
    }

    private Button signButton(DoctorBean doctor) throws Exception {
        return signButton(page(doctor));
    }

    /**
     * Takes the first child of the fragment's root view as the table. Each poll measures and lays
     * it out at 480 by 2000 and picks a row whose first child is a Button, the last such row
     * winning.
     */
    private Button signButton(DoctorBasicActivity page) throws Exception {
        final ViewGroup table = (ViewGroup) ((ViewGroup) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView()).getChildAt(0);
        final Button[] button = new Button[1];
        await(() -> {
            table.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            table.layout(0, 0, 480, 2000);
            for (int i = 0; i < table.getChildCount(); i++) {
                View child = table.getChildAt(i);
                if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof Button) {
                    button[0] = (Button) ((ViewGroup) child).getChildAt(0);
                }
            }
            return button[0] != null;
        });
        return button[0];
    }

    private static Callable<Boolean> relation(final String signstep) {
        return () -> {
            // Reads the stored d2002–ss1001 relation. The condition holds only when is() is false
            // and the stored signstep equals the expected one.
            DnDialogCreate stored = new DnDialogCreate("d2002", "ss1001").invoke();
            return !stored.is() && signstep.equals(stored.getDoctorBean().getSignstep());
        };
    }

    @Test
    public void theDoctorPageRequestsWaitsAndReleasesTheSignUp() throws Exception {
        DoctorListFragment list = (DoctorListFragment) openTab(R.string.tab_doctors);
        await(shows(list, "d2001 d2002"));
        // Index 1 is d2002, given the order awaited just before.
        DoctorBean doctor = list.mList.get(1);
        Button button = signButton(doctor);
        assertEquals(main.getString(R.string.string_request_server_confirmed), button.getText().toString());
        button.performClick();
        confirmDialog();
        // After the confirmed request the stored step is "1": the button shows the waiting text
        // and is disabled.
        await(relation("1"));

        DoctorBasicActivity page = page(doctor);
        button = signButton(page);
        assertEquals(main.getString(R.string.string_wait_server_confirmed), button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals("Dr. Wang", server().rows("ss_doctors", "doctorid", "d2002").get(0)
                .getAsJsonObject("doctorinfo").get("doctorname").getAsString());

        // The doctor confirms on the server; the next sync brings it here.
        await(() -> {
            // Each poll asks for the doctor list again until the server's confirmation arrives as
            // step "2".
            AskDoctorImp.getInstance().updateSSDoctorList();
            return relation("2").call();
        });
        // the same page builds its view again, as when it comes back from the back stack
        Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        page.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        button = signButton(page);
        assertEquals(main.getString(R.string.string_request_server_relieve), button.getText().toString());
        button.performClick();
        confirmDialog();
        // Releasing brings the stored step to "0" and removes the server row. A freshly built page
        // then offers the request again.
        await(relation("0"));
        assertTrue(server().rows("ss_doctors", "doctorid", "d2002").isEmpty());
        assertEquals(main.getString(R.string.string_request_server_confirmed), signButton(doctor).getText().toString());
    }

    /**
     * Index of d2001's consultation in signDoctorDns, or -1 while it has not loaded.
     */
    private static int seededDialog(DoctorDnMsgFragment dialogs) {
        for (int i = 0; i < dialogs.signDoctorDns.size(); i++) {
            if ("d2001".equals(dialogs.signDoctorDns.get(i).getDoctorid())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void messagesTabListsTheConsultationsAndOpensTheirMessages() throws Exception {
        // Subscribed before the tab opens, so a clear event fired by opening the tab would be
        // caught by the isEmpty check.
        final List<Object> cleared = listen("clear_dn_msg_point");
        final DoctorDnMsgFragment dialogs = (DoctorDnMsgFragment) openTab(R.string.tab_messages);
        await(() -> seededDialog(dialogs) >= 0);
        // The scan entry is hidden on the messages tab.
        assertEquals(View.GONE, dialogs.lay_scan.getVisibility());
        assertTrue(cleared.isEmpty());
        View row = dialogs.dnDialogAdapter.getView(seededDialog(dialogs), null, dialogs.pullToRefreshListView);
        assertEquals("Dr. Li", ((TextView) row.findViewById(R.id.tv_dn_doctor)).getText().toString());

        // Clicking the row opens AskDoctorActivity, whose list must show the one seeded message.
        row.performClick();
        Intent ask = nextStarted(AskDoctorActivity.class);
        final AskDoctorActivity chat = Robolectric.buildActivity(AskDoctorActivity.class, ask).setup().get();
        final ListView messages = chat.findViewById(R.id.lv_ask_msg);
        await(() -> messages.getCount() == 1);
        assertEquals("How do you feel today?", messages.getItemAtPosition(0));

        // Read: the red point goes.
        DnDialog stored = (DnDialog) DataManager.getInstance().queryOne(DataManager.DIAGNOSIS_DIALOG_LIST, "d2001ss1001");
        String unread = stored.getData();
        // Changes "10000" to "20000" in the stored dialog data and posts update_adapter.
        // clear_dn_msg_point must then fire. The original data string is stored back afterwards.
        stored.setData(unread.replace("10000", "20000"));
        DataManager.getInstance().updateOne(DataManager.DIAGNOSIS_DIALOG_LIST, stored, false, false);
        RxBus.getInstance().post("update_adapter", new Object());
        await(() -> !cleared.isEmpty());
        stored.setData(unread);
        DataManager.getInstance().updateOne(DataManager.DIAGNOSIS_DIALOG_LIST, stored, false, false);

        // A pull brings a new consultation down from the server.
        JsonObject added = com.google.gson.JsonParser.parseString("{\"doctorid\":\"d2002\",\"ssid\":\"ss1002\","
                + "\"viewstate\":\"20000\",\"dialogtype\":\"3000\",\"dialogname\":\"Mother\"}").getAsJsonObject();
        // Adds a dialog row for profile ss1002 on the server. The pull must bring the list to 2
        // entries, and the row is removed in every case.
        server().tables.get("dialogs").add(added);
        try {
            dialogs.onPullDownToRefresh(dialogs.pullToRefreshListView);
            await(() -> dialogs.signDoctorDns.size() == 2);
        } finally {
            server().tables.get("dialogs").remove(added);
        }
    }

    @Test
    public void deletingAConsultationReleasesASignedDoctorButNotAPendingOne() throws Exception {
        final DoctorDnMsgFragment dialogs = (DoctorDnMsgFragment) openTab(R.string.tab_messages);
        await(() -> seededDialog(dialogs) >= 0);
        // The server's own row object is kept, not a copy, so the finally block can put it back if
        // the release removed it.
        JsonObject seeded = server().rows("ss_doctors", "doctorid", "d2001").get(0);
        try {
            // A pending relation (0, 1): deleting only shows
            // string_wait_server_notdelete_ssprofile.
            storeRelation("d2001", "0", "1");
            dialogs.onDeleteItem(seededDialog(dialogs));
            assertEquals(main.getString(R.string.string_wait_server_notdelete_ssprofile),
                    ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

            // A signed relation (1, 2): deleting asks to release the doctor, and confirming
            // removes d2001's server row.
            storeRelation("d2001", "1", "2");
            dialogs.onDeleteItem(seededDialog(dialogs));
            MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.string_relieve_request_server), confirm.getContentView().getText().toString());
            confirmDialog();
            await(() -> server().rows("ss_doctors", "doctorid", "d2001").isEmpty());
        } finally {
            if (server().rows("ss_doctors", "doctorid", "d2001").isEmpty()) {
                server().tables.get("ss_doctors").add(seeded);
            }
            storeRelation("d2001", "1", "2");
        }
    }
}
