package com.rentara.ecgapplication.i_joggle.imp;

import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import android.app.Activity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.HttpService.Utils.ServiceUtil;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.eventBean.QueryDataEvent;
import com.rentara.ecgapplication.bean.eventBean.RefreshCheckRecordEvent;
import com.rentara.ecgapplication.bean.eventBean.RefreshStatusEvent;
import com.rentara.ecgapplication.bean.http3.EcgDataBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.joggle.IReport;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.ui.rx.RxManager;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.act_manager.ActUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * The ECG records of the history list: fetches them from the server into the EcgData table, and
 * shows one record's report.
 */
public class ReportImp implements IReport {
    /** The rows of one page of "refresh_record". */
    public static final int PAGE_SIZE = 10;
    private static volatile IReport instance;
    /** The profile that the history list shows, as "update_report_page" last named it. */
    private volatile String shownSsid;

    public static IReport getInstance() {
        if (instance == null) {
            synchronized (ReportImp.class) {
                if (instance == null) {
                    instance = (IReport) ProxyUtils.getProxy(new ReportImp(), true);
                }
            }
        }
        return instance;
    }

    /**
     * Answers the history list's "refresh_record" for the life of the process: the page of the
     * shown profile is fetched and stored, then "refresh_record_status" tells whether it brought
     * rows.
     */
    private ReportImp() {
        // The subscriptions are never cleared, so they last as long as this singleton.
        final RxManager rxManager = new RxManager();
        rxManager.on(Constant.UPDATE_REPORT_PAGE, new Action1<SsProfileBean>() {
            @Override
            public void call(SsProfileBean profile) {
                // A null profile clears the shown profile, after which refreshes load nothing.
                shownSsid = profile == null ? null : profile.getSsid();
            }
        });
        rxManager.on(Constant.REFRESH_RECORD, new Action1<RefreshCheckRecordEvent>() {
            @Override
            public void call(final RefreshCheckRecordEvent event) {
                // The profile is read when the refresh is asked, so switching profiles later does
                // not change which profile this page belongs to.
                final String ssid = shownSsid;
                ECGApplication.mCachedService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // loadPage blocks on the network, so it runs on the cached pool, and the
                        // status is posted from there.
                        rxManager.post(Constant.REFRESH_RECORD_STATUS, new RefreshStatusEvent(loadPage(ssid, event.getPageIndex())));
                    }
                });
            }
        });
    }

    /**
     * Blocking: stores the one-based page of the profile's records, newest first on the server.
     */
    private boolean loadPage(String ssid, String page) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", ssid);
        // The offset follows from the one-based page, for example page "3" gives offset 20 with
        // count 10.
        params.put("offset", (Integer.parseInt(page) - 1) * PAGE_SIZE);
        params.put("count", PAGE_SIZE);
        HttpBaseResponse response = HttpServiceManager.getInstance().post("get_ecg_data_list", params);
        if (response.getResultcode() != URLCODE.CODE_SUCCESS) {
            // The failing code is passed on, so an expired token is dealt with there.
            ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(response.getResultcode()));
            return false;
        }
        // The response data must turn into a JSON array of rows.
        JsonArray rows = GsonUtil.buildGsonI().toJsonTree(response.getData()).getAsJsonArray();
        DataManager.getInstance().saveDownloaded(DataManager.ECG_DATA_LIST, rows);
        // An empty page tells the list that no rows are left to load.
        return rows.size() > 0;
    }

    /**
     * Blocking: fetches all records of the profile (ssid) into the EcgData table, then asks the
     * history list to query again ("query_data").
     */
    @Override
    public void updateMainReport(String ssid) {
        // The profile's list is queued for download before the sync runs, so that sync fetches it.
        ServiceUtil.addDownloadDataForUrl(DataManager.ECG_DATA_LIST, ssid);
        DownloadSyncService.instance().needDownloadSyc();
        RxBus.getInstance().post(Constant.QUERY_DATA, new QueryDataEvent());
    }

    /**
     * On the UI thread: shows the stored result of the record (ecgdataid) over the top screen.
     */
    @Override
    public void loadTestReport(String ecgdataid) {
        EcgData row = (EcgData) DataManager.getInstance().queryOne(DataManager.ECG_DATA_LIST, ecgdataid);
        Activity activity = ActUtils.getTopActivity();
        // Nothing is shown when the record is not stored locally or no screen is on top.
        if (row == null || activity == null) {
            return;
        }
        EcgDataBean record = GsonUtil.buildGsonI().fromJson(row.getData(), EcgDataBean.class);
        List<String> symptoms = record.getEcgsymp();
        // Symptoms are joined with ", ", and none at all shows the no-finding text.
        String result = symptoms == null || symptoms.isEmpty() ? activity.getString(R.string.string_report_no_finding)
                : TextUtils.join(", ", symptoms);
        new MaterialDialog.Builder(activity)
                .title(R.string.string_report_title)
                .content(activity.getString(R.string.string_report_content, record.getDetecttime(), record.getDetectdur(), result))
                .positiveText(R.string.uvl_okay)
                .show();
    }
}
