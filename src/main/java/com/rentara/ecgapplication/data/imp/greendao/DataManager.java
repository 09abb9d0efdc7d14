/*
 * Singleton that maps server endpoint paths onto greenDAO tables in the local file ecg.db. Paths
 * of one kind share a single Table, which bundles the DAO, its adapter, the unique column used by
 * queryOne, updateOne and deleteOne, and the owner column used by a filtered queryAll. Every write
 * goes through addOne, updateOne or updateWhere and then changed(), which may announce the change
 * through the adapter and may queue an upload. Server lists come in through saveDownloaded and
 * toEntity and never trigger notify or upload. Queued uploads drain in first-in order on a
 * background executor through flushUploads.
 */
package com.rentara.ecgapplication.data.imp.greendao;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.AllStatusEnum;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.greendb3.BleDeviceDao;
import com.rentara.ecgapplication.data.greendb3.DaoMaster;
import com.rentara.ecgapplication.data.greendb3.DaoSession;
import com.rentara.ecgapplication.data.greendb3.DnDialog;
import com.rentara.ecgapplication.data.greendb3.DnDialogDao;
import com.rentara.ecgapplication.data.greendb3.DnMsg;
import com.rentara.ecgapplication.data.greendb3.DnMsgDao;
import com.rentara.ecgapplication.data.greendb3.Doctor;
import com.rentara.ecgapplication.data.greendb3.DoctorDao;
import com.rentara.ecgapplication.data.greendb3.DoctorPatient;
import com.rentara.ecgapplication.data.greendb3.DoctorPatientDao;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.greendb3.EcgDataDao;
import com.rentara.ecgapplication.data.greendb3.EcgPBFileInfo;
import com.rentara.ecgapplication.data.greendb3.SSNibpData;
import com.rentara.ecgapplication.data.greendb3.SSNibpDataDao;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.greendb3.SSProfileDao;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.GsonUtil;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The local tables, reached by the server's "/api/v2/..." keys. A write can tell the screens
 * (the RxBus event DATA_BASE_CHANGE carries a DataBaseChangeMsg) and queue the change for upload:
 * it is posted to the server action named by the key's last part, and kept until the server
 * takes it.
 */
public class DataManager implements DataHandle {
    /**
     * RxBus tag under which handleData posts each change message; subscribers must use the same
     * string.
     */
    public static final String DATA_BASE_CHANGE = "data_base_change";
    /**
     * Each path is both a server endpoint and a key into tables; list, add and update paths of one
     * kind map to the same Table, so a read sees what a write stored.
     */
    public static final String SS_PROFILE_LIST = "/api/v2/user/get_ss_profile_list";
    public static final String ADD_SS_PROFILE = "/api/v2/user/add_ss_profile";
    public static final String UPDATE_SS_PROFILE = "/api/v2/user/update_ss_profile";
    public static final String DOCTOR_LIST = "/api/v2/user/get_doctor_list";
    public static final String SS_DOCTOR_LIST = "/api/v2/user/get_ss_doctor_list";
    public static final String DIAGNOSIS_DIALOG_LIST = "/api/v2/user/get_diagnosis_dialog_list";
    public static final String DIAGNOSIS_MSG_LIST = "/api/v2/user/get_diagnosis_msg_list";
    public static final String ECG_DATA_LIST = "/api/v2/user/get_ecg_data_list";
    public static final String ADD_ECG_DATA = "/api/v2/user/add_ecg_data";
    public static final String UPDATE_ECG_DATA = "/api/v2/user/update_ecg_data";
    public static final String UPDATE_ECG_DATA_VIEWSTATE = "/api/v2/user/update_ecg_data_checked_viewstate";
    /**
     * Unlike the others it has no user segment, but its upload action still comes from the last
     * segment: add_ecg_pbfile_info.
     */
    public static final String ECG_PBFILE_INFO = "/api/v2/add_ecg_pbfile_info";
    public static final String SS_NIBP_DATA_LIST = "/api/v2/user/get_ss_nibp_data_list";
    public static final String ADD_SS_NIBP_DATA = "/api/v2/user/add_ss_nibp_data";
    public static final String BIND_DEVICE_LIST = "/api/v2/user/get_bind_device_list";
    public static final String UPDATE_BIND_DEVICE_INFO = "/api/v2/user/update_bind_device_info";

    /**
     * volatile lets the double-checked lazy start in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DataManager instance;

    /** One local table: its adapter, its unique key, the column that queryAll(key, value) filters. */
    private static class Table {
        /**
         * Raw types let one Table class serve every entity class, so rows travel as Object and
         * callers cast them.
         */
        final AbstractDao dao;
        final GreenDaoDBAdapter<Object> adapter;
        /**
         * Unique column searched by queryOne, updateOne's id lookup and deleteOne; null for the PB
         * file table.
         */
        final Property key;
        /**
         * Column matched by a filtered queryAll; null for doctors, devices and PB files, whose
         * queryAll ignores a given value.
         */
        final Property owner;
        final DaoType type;

        @SuppressWarnings("unchecked")
        Table(AbstractDao dao, Property key, Property owner, DaoType type, DataHandle handle) {
            this.dao = dao;
            this.adapter = new GreenDaoDBAdapter<>(dao);
            // Wires the adapter's change reports to the handle passed in, which is the manager
            // itself in each Table built here.
            this.adapter.setDataHandle(handle);
            this.key = key;
            this.owner = owner;
            this.type = type;
        }
    }

    /**
     * Filled only in the constructor and only read after it.
     */
    private final Map<String, Table> tables = new HashMap<>();
    /**
     * Each entry is {action name, JSON body}; a concurrent queue because changed() adds from any
     * calling thread while flushUploads drains on the executor.
     */
    private final ConcurrentLinkedQueue<Object[]> uploads = new ConcurrentLinkedQueue<>();

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second, inside the lock, stops two threads from both building it.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(ECGApplication.getECGApplicationContext());
                }
            }
        }
        return instance;
    }

    private DataManager(Context context) {
        // Opens the writable database once for the singleton's lifetime; each DAO below comes from
        // this one session.
        DaoSession session = new DaoMaster(new DaoMaster.DevOpenHelper(context, "ecg.db").getWritableDb()).newSession();
        // Shared Table objects mean a write through ADD_SS_PROFILE or UPDATE_SS_PROFILE is visible
        // to a read through SS_PROFILE_LIST.
        Table profiles = new Table(session.getSSProfileDao(), SSProfileDao.Properties.Ssid, SSProfileDao.Properties.Userid, DaoType.EcgSsProfile, this);
        tables.put(SS_PROFILE_LIST, profiles);
        tables.put(ADD_SS_PROFILE, profiles);
        tables.put(UPDATE_SS_PROFILE, profiles);
        tables.put(DOCTOR_LIST, new Table(session.getDoctorDao(), DoctorDao.Properties.Doctorid, null, DaoType.Doctor, this));
        tables.put(SS_DOCTOR_LIST, new Table(session.getDoctorPatientDao(), DoctorPatientDao.Properties.Doctoridssid, DoctorPatientDao.Properties.Ssid, DaoType.DoctorPatient, this));
        tables.put(DIAGNOSIS_DIALOG_LIST, new Table(session.getDnDialogDao(), DnDialogDao.Properties.Doctoridssid, DnDialogDao.Properties.Ssid, DaoType.DnDialog, this));
        tables.put(DIAGNOSIS_MSG_LIST, new Table(session.getDnMsgDao(), DnMsgDao.Properties.Msgid, DnMsgDao.Properties.Doctoridssid, DaoType.DnMsg, this));
        Table ecgData = new Table(session.getEcgDataDao(), EcgDataDao.Properties.Ecgdataid, EcgDataDao.Properties.Ssid, DaoType.EcgData, this);
        tables.put(ECG_DATA_LIST, ecgData);
        tables.put(ADD_ECG_DATA, ecgData);
        tables.put(UPDATE_ECG_DATA, ecgData);
        tables.put(UPDATE_ECG_DATA_VIEWSTATE, ecgData);
        tables.put(ECG_PBFILE_INFO, new Table(session.getEcgPBFileInfoDao(), null, null, DaoType.EcgPBFileInfo, this));
        Table nibpData = new Table(session.getSSNibpDataDao(), SSNibpDataDao.Properties.Ssidtimestamp, SSNibpDataDao.Properties.Ssid, DaoType.SSNibpData, this);
        tables.put(SS_NIBP_DATA_LIST, nibpData);
        tables.put(ADD_SS_NIBP_DATA, nibpData);
        Table devices = new Table(session.getBleDeviceDao(), BleDeviceDao.Properties.Useriddevsn, null, DaoType.BleDevice, this);
        tables.put(BIND_DEVICE_LIST, devices);
        tables.put(UPDATE_BIND_DEVICE_INFO, devices);
    }

    /**
     * An unknown path fails at once with IllegalArgumentException rather than returning null.
     */
    private Table table(String url) {
        Table table = tables.get(url);
        if (table == null) {
            throw new IllegalArgumentException("no local table for " + url);
        }
        return table;
    }

    /**
     * All rows of the key's table; with a value, the rows whose owner column (ssid, or
     * doctorid + ssid for messages) holds it. Never null.
     */
    public List queryAll(String url, String... value) {
        Table table = table(url);
        // No value given, or a table without an owner column, returns the whole table; any values
        // after the first are ignored.
        if (value.length == 0 || table.owner == null) {
            return table.adapter.queryAll();
        }
        if (table.type == DaoType.SSNibpData) {
            // A profile's readings newest first: the screens take entry 0 as the latest.
            return table.dao.queryBuilder().where(table.owner.eq(value[0])).orderDesc(SSNibpDataDao.Properties.Timestamp).list();
        }
        // Other owned tables come back with no ordering applied.
        return table.dao.queryBuilder().where(table.owner.eq(value[0])).list();
    }

    /**
     * The row whose unique key is the given one, or null.
     */
    public Object queryOne(String url, String key) {
        Table table = table(url);
        // The key column is unique in each table that has one, so at most one row can match.
        return table.adapter.query(table.key.eq(key));
    }

    public long addOne(String url, Object entity, boolean notify, boolean upload) {
        Table table = table(url);
        // The row is inserted before changed() runs, so listeners and the upload only ever see a
        // stored row.
        long rowId = table.adapter.addOne(entity);
        changed(url, table, Crud.Insert, entity, notify, upload);
        return rowId;
    }

    /**
     * Stores the row, replacing the one with the same unique key. For the viewstate key the
     * object is an EcgDataReadBean: the ECG records it lists become read.
     */
    public void updateOne(String url, Object entity, boolean notify, boolean upload) {
        Table table = table(url);
        // On this path the entity is turned into a JSON tree only to read its ecgdataidlist array
        // of record ids.
        if (UPDATE_ECG_DATA_VIEWSTATE.equals(url)) {
            JsonObject read = GsonUtil.buildGsonI().toJsonTree(entity).getAsJsonObject();
            List<Object> rows = new ArrayList<>();
            for (JsonElement id : read.getAsJsonArray("ecgdataidlist")) {
                // Each id is looked up by the unique ecgdataid; ids with no local row are skipped.
                EcgData row = (EcgData) queryOne(url, id.getAsString());
                if (row != null) {
                    // The record's data column holds its JSON; only checkedviewstate is rewritten,
                    // and every other key is kept.
                    JsonObject data = JsonParser.parseString(row.getData()).getAsJsonObject();
                    data.addProperty("checkedviewstate", AllStatusEnum.EcgDataCheckedStatus.READ.getViewstate());
                    row.setData(data.toString());
                    rows.add(row);
                }
            }
            // All found rows are saved in one call; the list is empty when no id matched.
            // changed() below gets the original request object, so the upload body is the id list,
            // not the edited rows.
            table.adapter.saveList(rows);
        } else {
            table.adapter.saveList(Collections.singletonList(entity));
        }
        changed(url, table, Crud.Update, entity, notify, upload);
    }

    /**
     * Replaces the rows that match the condition with the given one.
     */
    public void updateWhere(String url, Object entity, WhereCondition where, boolean notify, boolean upload) {
        Table table = table(url);
        // Condition and entity go straight to the adapter; changed() gets the given entity, not
        // the rows that matched.
        table.adapter.update(entity, where);
        changed(url, table, Crud.Update, entity, notify, upload);
    }

    /**
     * Deletes the row whose unique key is the given one, if there is one.
     */
    public void deleteOne(String url, String key) {
        Table table = table(url);
        // The row is looked up first, so a missing key does nothing; this method never notifies
        // and never uploads.
        Object row = table.adapter.query(table.key.eq(key));
        if (row != null) {
            table.adapter.deleteOne(row);
        }
    }

    /**
     * Stores the rows that the server sent for a list key, each row's JSON as its data. An ECG
     * record saved on this phone (its key, ssid + timestamp, the same) becomes the downloaded row.
     */
    public void saveDownloaded(String url, JsonArray rows) {
        Table table = table(url);
        List<Object> entities = new ArrayList<>();
        for (JsonElement element : rows) {
            // Each element must be a JSON object; toEntity throws for any path without a download
            // mapping, such as the add and update paths.
            Object entity = toEntity(url, element.getAsJsonObject());
            if (entity instanceof EcgData) {
                // Matched on ssidtimestamp: a locally saved record and its downloaded copy share
                // ssid and timestamp, e.g. "s2" and "100" give "s2100", and the copy takes the
                // local row's id.
                EcgData local = (EcgData) table.adapter.query(EcgDataDao.Properties.Ssidtimestamp.eq(((EcgData) entity).getSsidtimestamp()));
                ((EcgData) entity).setId(local == null ? null : local.getId());
            }
            entities.add(entity);
        }
        // One batch save for the whole list; no change message is posted and nothing is queued for
        // upload.
        table.adapter.saveList(entities);
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        // Absent or JSON-null keys become "" rather than null, so a joined key never contains the
        // text null; e.g. a missing doctorid makes doctorid + ssid just the ssid.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Object toEntity(String url, JsonObject row) {
        // The whole server row is kept as JSON text in the entity's data column, and selected
        // fields are also copied to their own columns.
        String data = row.toString();
        String ssid = text(row, "ssid");
        String doctorid = text(row, "doctorid");
        String timestamp = text(row, "timestamp");
        switch (url) {
            case SS_PROFILE_LIST:
                return new SSProfile(null, ssid, text(row, "userid"), data);
            case DOCTOR_LIST:
                return new Doctor(null, doctorid, data);
            case SS_DOCTOR_LIST:
                // Composite keys are joined with no separator, e.g. doctorid "d7" and ssid "s2"
                // give "d7s2".
                return new DoctorPatient(null, doctorid + ssid, doctorid, ssid, data);
            case DIAGNOSIS_DIALOG_LIST:
                return new DnDialog(null, doctorid + ssid, doctorid, ssid, data);
            case DIAGNOSIS_MSG_LIST:
                return new DnMsg(null, text(row, "msgid"), doctorid + ssid, timestamp, data);
            case ECG_DATA_LIST:
                // ssidtimestamp is built as ssid + timestamp, the same value saveDownloaded looks
                // up, so the two agree.
                return new EcgData(null, text(row, "ecgdataid"), text(row, "userid"), ssid, timestamp,
                        text(row, "detecttime"), text(row, "checktime"), ssid + timestamp, data);
            case SS_NIBP_DATA_LIST:
                // The key is ssid + timestamp, the same form as for ECG records.
                return new SSNibpData(null, ssid + timestamp, ssid, timestamp, data);
            case BIND_DEVICE_LIST:
                // The device key is userid followed by devsn.
                return new BleDevice(null, text(row, "userid") + text(row, "devsn"), data);
            default:
                throw new IllegalArgumentException("no download into " + url);
        }
    }

    private void changed(String url, Table table, Crud crud, Object entity, boolean notify, boolean upload) {
        // Notify and upload are independent, so a write can do either, both or neither.
        if (notify) {
            // The count is always 1, since each call reports a single entity.
            table.adapter.post(1, crud, table.type, entity);
        }
        if (upload) {
            // A row is sent as the bean JSON that it keeps as its data.
            JsonElement body = GsonUtil.buildGsonI().toJsonTree(entity);
            // Entities from the greendb3 package carry their bean JSON as a string in data; this
            // swaps the row's columns for that JSON, so an SSProfile uploads its stored profile,
            // while other objects are sent as their own JSON.
            if (entity.getClass().getPackage() == SSProfile.class.getPackage()) {
                body = JsonParser.parseString(body.getAsJsonObject().get("data").getAsString());
            }
            // The action name is the path's last segment, e.g. /api/v2/user/add_ss_profile gives
            // add_ss_profile.
            uploads.add(new Object[]{url.substring(url.lastIndexOf('/') + 1), body});
            // Each queued upload schedules a flush; since flushUploads is synchronized, an extra
            // flush waits and then either finds the queue empty or carries on draining it.
            ECGApplication.mCachedService.execute(new Runnable() {
                @Override
                public void run() {
                    flushUploads();
                }
            });
        }
    }

    /**
     * Posts the queued changes in order; stops at the first that the server does not take, which
     * stays queued for the next sync.
     */
    public synchronized void flushUploads() {
        Object[] upload;
        // peek rather than poll: the head leaves the queue only after the server accepts it, so a
        // failure keeps it first in line.
        while ((upload = uploads.peek()) != null) {
            HttpBaseResponse response = HttpServiceManager.getInstance().post((String) upload[0], upload[1]);
            if (response.getResultcode() != URLCODE.CODE_SUCCESS) {
                // The failing code goes through the token check before the loop stops; later
                // entries wait behind the failed one until the next flush.
                ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(response.getResultcode()));
                return;
            }
            // This is still the entry just sent, because only this synchronized method removes
            // entries.
            uploads.poll();
        }
    }

    @Override
    public void handleData(DataBaseChangeMsg msg) {
        // Each change reported by an adapter is posted on RxBus under DATA_BASE_CHANGE.
        RxBus.getInstance().post(DATA_BASE_CHANGE, msg);
    }
}
