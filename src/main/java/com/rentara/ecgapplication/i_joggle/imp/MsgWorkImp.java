/*
 * Schedules downloads of the diagnosis message list for a doctor and session id pair, queuing
 * requests through DoctorServiceUtil and then waking DownloadSyncService. A per-pair flag in
 * DownDataUtil, together with whether the local table is empty, decides whether a first load also
 * queues a load-more request.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.HttpService.Utils.DoctorServiceUtil;
import com.rentara.ecgapplication.HttpService.Utils.DownDataUtil;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.IMsgWork;
import com.rentara.ecgapplication.ui.rx.RxManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgWorkImp implements IMsgWork {
    private static IMsgWork imp;

    /**
     * Double-checked lazy creation, so callers share the single ProxyUtils wrapper around one
     * MsgWorkImp.
     */
    public static IMsgWork getInstance() {
        if (imp == null) {
            synchronized (MsgWorkImp.class) {
                if (imp == null) {
                    imp = (IMsgWork)ProxyUtils.getProxy(new MsgWorkImp(),true);
                }
            }
        }
        return imp;
    }

    private ExecutorService mCachedService;
    private RxManager rxManager;
    public MsgWorkImp() {
        if (this.mCachedService == null) {
            this.mCachedService = Executors.newCachedThreadPool();
        }
        if (this.rxManager == null) {
            rxManager = new RxManager();
        }
    }


    public void addDownloadDoctorForSSid(String doctorID,String ssid) {
        // Queues a request for newer messages of this pair, then signals the sync service to
        // process its queue.
        DoctorServiceUtil.addDownloadDataForUrl("/api/v2/user/get_diagnosis_msg_list",ssid,doctorID);
        DownloadSyncService.instance().needDownloadSyc();
    }

    public void loadmoreDownloadDoctorForSSid(String doctorID,String ssid) {
        DoctorServiceUtil.loadmoreDownloadDataForUrl("/api/v2/user/get_diagnosis_msg_list",ssid,doctorID);
        DownloadSyncService.instance().needDownloadSyc();
    }


    @Override
    public void doLoadMsg(String doctorID, String ssid) {
        if (TextUtils.isEmpty(doctorID)||TextUtils.isEmpty(ssid))return;
        // On the first load for a pair, a load-more request is queued ahead of the normal one, and
        // the pair is then marked as no longer first. Later calls queue only the normal request.
        if (isFirstInitLoadMsg(doctorID, ssid)) {
            loadmoreDownloadDoctorForSSid(doctorID, ssid);
            addDownloadDoctorForSSid(doctorID,ssid);
            // The key concatenates the two ids without a separator, so "d1" with "s2" and "d" with
            // "1s2" share the same flag.
            DownDataUtil.setNoFirstDown(DownDataUtil.getFirstDownKey(doctorID+ssid,"/api/v2/user/get_diagnosis_msg_list"));//设置非首次下载状态
        }else {
            addDownloadDoctorForSSid(doctorID,ssid);
        }
    }

    @NonNull
    private Boolean isFirstInitLoadMsg(String doctorID, String ssid) {
        List list = DataManager.getInstance().queryAll("/api/v2/user/get_diagnosis_msg_list");
        // An empty local message table counts as a first load for every pair, whatever its stored
        // flag says.
        if (list == null || list.size() == 0) {
            //首次下载消息数据
            return true;
        }else {
            return DownDataUtil.getFirstDown(DownDataUtil.getFirstDownKey(doctorID+ssid, "/api/v2/user/get_diagnosis_msg_list"));
        }
    }

    @Override
    public void addPullMsg(String doctorID, String ssid) {
        // Unlike doLoadMsg, this does not check for empty ids before queueing.
        loadmoreDownloadDoctorForSSid(doctorID, ssid);
        DownDataUtil.setNoFirstDown(DownDataUtil.getFirstDownKey(doctorID+ssid,"/api/v2/user/get_diagnosis_msg_list"));//设置非首次下载状态
    }
}
