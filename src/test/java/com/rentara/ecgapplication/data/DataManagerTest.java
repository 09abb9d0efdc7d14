/*
 * Drives DataManager, where a URL constant picks the table that addOne, updateOne, updateWhere,
 * queryOne and queryAll work on. The first test stays local: each table is written, read by key
 * and by owner, and overwritten. The second test logs in first. It then listens on
 * DATA_BASE_CHANGE and checks both the local rows and the rows that reach the server.
 */
package com.rentara.ecgapplication.data;

import static com.rentara.ecgapplication.TestSupport.loginAndOpenMain;
import static com.rentara.ecgapplication.TestSupport.server;
import static com.rentara.ecgapplication.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentara.ecgapplication.TestSupport;
import com.rentara.ecgapplication.bean.EcgDataReadBean;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.greendb3.DnDialog;
import com.rentara.ecgapplication.data.greendb3.DnMsg;
import com.rentara.ecgapplication.data.greendb3.Doctor;
import com.rentara.ecgapplication.data.greendb3.DoctorPatient;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.greendb3.EcgDataDao;
import com.rentara.ecgapplication.data.greendb3.EcgPBFileInfo;
import com.rentara.ecgapplication.data.greendb3.SSNibpData;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.imp.greendao.DaoType;
import com.rentara.ecgapplication.data.imp.greendao.DataBaseChangeMsg;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.rx.RxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Reflection reads the JSON column, since the row classes share no shown type with getData. A
     * row without it throws and fails the test.
     */
    private static String data(Object row) throws Exception {
        Method getData = row.getClass().getMethod("getData");
        return (String) getData.invoke(row);
    }

    /**
     * Adds a row, reads it back by its key and by its owner, then stores a row with the same key:
     * it replaces the first.
     */
    private static void roundTrip(String url, String key, String owner, Object first, Object second) throws Exception {
        DataManager manager = DataManager.getInstance();
        manager.addOne(url, first, false, false);
        assertEquals(data(first), data(manager.queryOne(url, key)));
        manager.updateOne(url, second, false, false);
        assertEquals(data(second), data(manager.queryOne(url, key)));
        // Counts the owner's rows that hold the second payload. Exactly one must, and none may
        // still hold the first, so the update replaced the row instead of adding one.
        int same = 0;
        for (Object row : manager.queryAll(url, owner)) {
            same += data(row).equals(data(second)) ? 1 : 0;
            assertTrue(!data(row).equals(data(first)));
        }
        assertEquals(1, same);
    }

    @Test
    public void eachKeyReadsAndWritesItsTable() throws Exception {
        // Each call passes the table's key and owner columns. The BleDevice key "u-1sn" is the
        // user id followed by the serial, as TestSupport.bindEcgPatch builds it.
        roundTrip(DataManager.SS_PROFILE_LIST, "t-ss", "u-1", new SSProfile(null, "t-ss", "u-1", "{\"a\":1}"), new SSProfile(null, "t-ss", "u-1", "{\"a\":2}"));
        roundTrip(DataManager.DOCTOR_LIST, "t-doc", "", new Doctor(null, "t-doc", "{\"a\":1}"), new Doctor(null, "t-doc", "{\"a\":2}"));
        roundTrip(DataManager.SS_DOCTOR_LIST, "t-doct-ss", "t-ss", new DoctorPatient(null, "t-doct-ss", "t-doc", "t-ss", "{\"a\":1}"), new DoctorPatient(null, "t-doct-ss", "t-doc", "t-ss", "{\"a\":2}"));
        roundTrip(DataManager.DIAGNOSIS_DIALOG_LIST, "t-doct-ss", "t-ss", new DnDialog(null, "t-doct-ss", "t-doc", "t-ss", "{\"a\":1}"), new DnDialog(null, "t-doct-ss", "t-doc", "t-ss", "{\"a\":2}"));
        roundTrip(DataManager.DIAGNOSIS_MSG_LIST, "t-msg", "t-doct-ss", new DnMsg(null, "t-msg", "t-doct-ss", "1", "{\"a\":1}"), new DnMsg(null, "t-msg", "t-doct-ss", "1", "{\"a\":2}"));
        roundTrip(DataManager.ADD_ECG_DATA, "t-ecg", "t-ss", new EcgData(null, "t-ecg", "u-1", "t-ss", "1", "", "", "t-ss1", "{\"a\":1}"), new EcgData(null, "t-ecg", "u-1", "t-ss", "1", "", "", "t-ss1", "{\"a\":2}"));
        roundTrip(DataManager.SS_NIBP_DATA_LIST, "t-ss1", "t-ss", new SSNibpData(null, "t-ss1", "t-ss", "1", "{\"a\":1}"), new SSNibpData(null, "t-ss1", "t-ss", "1", "{\"a\":2}"));
        roundTrip(DataManager.UPDATE_BIND_DEVICE_INFO, "u-1sn", "", new BleDevice(null, "u-1sn", "{\"a\":1}"), new BleDevice(null, "u-1sn", "{\"a\":2}"));

        // The pb-file table has no key to read by, so it is checked by its size, counted first
        // because earlier writes may have left rows.
        int files = DataManager.getInstance().queryAll(DataManager.ECG_PBFILE_INFO).size();
        DataManager.getInstance().addOne(DataManager.ECG_PBFILE_INFO, new EcgPBFileInfo(null, "{\"version\":\"1\",\"upgradepath\":\"no-such.tar\"}"), false, false);
        assertEquals(files + 1, DataManager.getInstance().queryAll(DataManager.ECG_PBFILE_INFO).size());
        // A missing key gives null rather than an exception.
        assertNull(DataManager.getInstance().queryOne(DataManager.DOCTOR_LIST, "no-such-doctor"));
        try {
            // The AssertionError is not caught by the IllegalArgumentException handler, so
            // reaching it fails the test.
            DataManager.getInstance().queryAll("/api/v2/user/no_such_list");
            throw new AssertionError("an unknown key has no table");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void writesTellTheScreensAndSendTheChangeToTheServer() throws Exception {
        loginAndOpenMain();
        // The login's sync ends first, or its download may bring the row back without the note.
        TestSupport.awaitWorkers();
        // Subscribed before any write, so that every change message is recorded.
        final List<DataBaseChangeMsg> changes = new ArrayList<>();
        new RxManager().on(DataManager.DATA_BASE_CHANGE, new Action1<DataBaseChangeMsg>() {
            @Override
            public void call(DataBaseChangeMsg msg) {
                changes.add(msg);
            }
        });
        DataManager manager = DataManager.getInstance();
        // Of the four writes, three pass true as the first flag, matching the three change
        // messages awaited below. The bind-device write passes false then true, and its row is
        // still expected on the server.
        manager.addOne(DataManager.ADD_ECG_DATA, new EcgData(null, "e-new", "10001", "ss1001", "2", "", "", "ss10012",
                "{\"ecgdataid\":\"e-new\",\"ssid\":\"ss1001\",\"checkedviewstate\":\"10000\"}"), true, true);
        // Selects the row by its Ecgdataid and stores the JSON with a note added.
        manager.updateWhere(DataManager.UPDATE_ECG_DATA, new EcgData(null, "e-new", "10001", "ss1001", "2", "", "", "ss10012",
                "{\"ecgdataid\":\"e-new\",\"ssid\":\"ss1001\",\"checkedviewstate\":\"10000\",\"note\":\"x\"}"),
                EcgDataDao.Properties.Ecgdataid.eq("e-new"), true, false);
        EcgDataReadBean read = new EcgDataReadBean();
        read.setUserid("10001");
        read.setEcgdataidlist(Collections.singletonList("e-new"));
        read.setData("20000");
        // Marks the listed ids with the view state in data. The note is still asserted afterwards,
        // so this write changes the state inside the stored JSON rather than replacing it.
        manager.updateOne(DataManager.UPDATE_ECG_DATA_VIEWSTATE, read, true, true);
        manager.updateOne(DataManager.UPDATE_BIND_DEVICE_INFO, new BleDevice(null, "10001SN9", "{\"devsn\":\"SN9\",\"devtype\":\"30000\"}"), false, true);

        // Read through ECG_DATA_LIST, although the writes used ADD_ECG_DATA and UPDATE_ECG_DATA:
        // these keys reach the same rows.
        assertTrue(data(manager.queryOne(DataManager.ECG_DATA_LIST, "e-new")).contains("\"checkedviewstate\":\"20000\""));
        assertTrue(data(manager.queryOne(DataManager.ECG_DATA_LIST, "e-new")).contains("\"note\":\"x\""));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // All must hold at once: three messages, SN9 in the server's devices (its local
                // key "10001SN9" is user id plus serial), and the ECG row there with state 20000.
                return changes.size() == 3 && !server().rows("devices", "devsn", "SN9").isEmpty()
                        && !server().rows("ecg_data", "ecgdataid", "e-new").isEmpty()
                        && "20000".equals(server().rows("ecg_data", "ecgdataid", "e-new").get(0).get("checkedviewstate").getAsString());
            }
        });
        // The first message comes from the addOne on the EcgData table.
        assertEquals(DaoType.EcgData, changes.get(0).daoType);
        // the ECG device stays bound for no later test
        com.rentara.ecgapplication.HttpService.manager.HttpServiceManager.getInstance().post("unbind_device", Collections.singletonMap("devsn", "SN9"));
    }
}
