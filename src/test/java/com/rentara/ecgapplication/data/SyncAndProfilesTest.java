/*
 * Checks what the download sync does after login: the profiles and their per-profile lists fill
 * the local tables, and the current profile is set. The tests then pick a profile, create one,
 * load older rows, and see a refused token. listen subscribes a list to a bus event before the
 * action that fires it. waitFor then runs the main looper until the list has an entry. The
 * server's tables are read, or written directly, to compare with the local ones.
 */
package com.rentara.ecgapplication.data;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static com.rentara.ecgapplication.TestSupport.server;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.HttpService.Utils.ServiceUtil;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.activity.BasicInfoActivity;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.ui.activity.SelectSSprofileActivity;
import com.rentara.ecgapplication.ui.activity.login.LoginActivity;
import com.rentara.ecgapplication.ui.rx.RxManager;
import com.rentara.ecgapplication.utils.SsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class SyncAndProfilesTest {

    /**
     * The returned list is filled by the subscription, so it must be made before the login or load
     * that posts the event.
     */
    private static <T> List<T> listen(String event) {
        final List<T> received = new ArrayList<>();
        new RxManager().on(event, new Action1<T>() {
            @Override
            public void call(T t) {
                received.add(t);
            }
        });
        return received;
    }

    private static Callable<Boolean> notEmpty(final List<?> list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isEmpty();
            }
        };
    }

    @Test
    public void afterLoginTheSyncFillsTheProfilesAndSetsTheCurrentOne() throws Exception {
        // Subscribed before the login, since the profile sync starts during it and its event would
        // otherwise be missed.
        List<String> synced = listen(DataManager.SS_PROFILE_LIST);
        loginAndOpenMain();
        waitFor(notEmpty(synced));
        List<SSProfile> rows = DataManager.getInstance().queryAll(DataManager.SS_PROFILE_LIST);
        // The seeded account has at least two profiles, and its own user id 10001 becomes the
        // current one.
        assertTrue(rows.size() >= 2);
        assertEquals("10001", SsUtil.getInstance().getCurrentUser().getUserid());
        assertTrue(SsUtil.getInstance().getAllUser().size() >= 2);
        // The profiles' own lists follow in the same sync.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !DataManager.getInstance().queryAll(DataManager.ECG_DATA_LIST, "ss1001").isEmpty()
                        && !DataManager.getInstance().queryAll(DataManager.SS_DOCTOR_LIST, "ss1001").isEmpty();
            }
        });
    }

    @Test
    public void pickingAProfilePostsItsSelection() throws Exception {
        List<String> synced = listen(DataManager.SS_PROFILE_LIST);
        loginAndOpenMain();
        waitFor(notEmpty(synced));
        List<SsProfileBean> selected = listen("ssprofile_select");
        SelectSSprofileActivity select = Robolectric.buildActivity(SelectSSprofileActivity.class).setup().get();
        ListView list = select.findViewById(R.id.ssprofile_list);
        int mother = -1;
        // Finds the row labelled Mother. If no row has that label, mother stays -1.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Mother".equals(list.getItemAtPosition(i))) {
                mother = i;
            }
        }
        shadowOf(list).performItemClick(mother);
        waitFor(notEmpty(selected));
        // Mother is the seeded profile ss1002. Choosing it posts that profile and closes the
        // screen.
        assertEquals("ss1002", selected.get(0).getSsid());
        assertTrue(select.isFinishing());
    }

    @Test
    public void creatingAProfileStoresItOnTheServerAndHere() throws Exception {
        loginAndOpenMain();
        final BasicInfoActivity create = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        // A save with an empty name is refused, and the screen stays open.
        create.findViewById(R.id.basic_save).performClick();
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.basic_name)).setText("Grandpa");
        create.findViewById(R.id.basic_save).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        assertEquals(BasicInfoActivity.RESULT_CREATED, shadowOf(create).getResultCode());
        // The created screen returns the new profile's ssid as the action of its result intent.
        String ssid = shadowOf(create).getResultIntent().getAction();
        assertNotNull(DataManager.getInstance().queryOne(DataManager.SS_PROFILE_LIST, ssid));
        // The new profile belongs to user 10001 on the server and to the logged-in id locally.
        assertEquals("10001", server().rows("profiles", "ssid", ssid).get(0).get("userid").getAsString());
        assertEquals(ECGApplication.getSPUID(), ((SSProfile) DataManager.getInstance().queryOne(DataManager.SS_PROFILE_LIST, ssid)).getUserid());
    }

    @Test
    public void loadingMoreAsksForTheRowsPastThoseStoredHere() throws Exception {
        List<String> synced = listen(DataManager.SS_NIBP_DATA_LIST);
        loginAndOpenMain();
        waitFor(notEmpty(synced));
        // Counted after the login's sync, then one blood-pressure row is added straight into the
        // server's table, older than those already stored.
        int stored = DataManager.getInstance().queryAll(DataManager.SS_NIBP_DATA_LIST, "ss1001").size();
        server().tables.get("nibp_data").add(com.google.gson.JsonParser.parseString(
                "{\"ssid\":\"ss1001\",\"timestamp\":\"1600000000000\",\"systolic\":\"130\",\"diastoic\":\"85\",\"hr\":\"70\"}").getAsJsonObject());
        // Cleared, so the wait below ends on this load's event and not on the login's.
        synced.clear();
        // Asks for the rows of ss1001 beyond those stored locally, up to 1000. needDownloadSyc
        // then runs the queued download, and exactly one more row is expected.
        ServiceUtil.loadmoreDownloadDataForUrl(DataManager.SS_NIBP_DATA_LIST, "ss1001", 1000);
        DownloadSyncService.instance().needDownloadSyc();
        waitFor(notEmpty(synced));
        assertEquals(stored + 1, DataManager.getInstance().queryAll(DataManager.SS_NIBP_DATA_LIST, "ss1001").size());
    }

    @Test
    public void aRefusedTokenEndsTheSession() throws Exception {
        MainActivity main = loginAndOpenMain();
        // The server refuses this token. The empty token is asserted right after the sync call,
        // with no wait in between.
        ECGApplication.setUsertoken("expired");
        ServiceUtil.addDownloadDataForUrl(DataManager.ECG_DATA_LIST, "ss1001");
        DownloadSyncService.instance().needDownloadSyc();
        assertEquals("", ECGApplication.getUsertoken());
        Intent next;
        // Drains the started activities until the login screen. A null means none was started.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }
}
