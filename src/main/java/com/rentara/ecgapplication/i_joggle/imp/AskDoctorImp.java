package com.rentara.ecgapplication.i_joggle.imp;

import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.HttpService.Utils.ServiceUtil;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.IAskDoctor;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.SsUtil;

import java.util.HashMap;

/**
 * Brings the doctors, the profiles' relations with them and the consultation dialogs down from
 * the server into the local tables (blocking, on a worker), then tells the doctor and
 * consultation lists of the current profile.
 */
public class AskDoctorImp implements IAskDoctor {
    private static IAskDoctor imp;

    public static IAskDoctor getInstance() {
        if (imp == null) {
            synchronized (AskDoctorImp.class) {
                if (imp == null) {
                    // The singleton is the logging proxy, so callers only reach it through
                    // IAskDoctor.
                    imp = (IAskDoctor) ProxyUtils.getProxy(new AskDoctorImp(), true);
                }
            }
        }
        return imp;
    }

    /**
     * The doctors tab's refresh ("update_ask_data"): the doctors and the relations.
     */
    @Override
    public void updateMainAskDoctor(String result) {
        // result is ignored. Each update method runs its own sync, so this downloads and posts
        // both page events twice.
        updatePublicDoctorList();
        updateSSDoctorList();
    }

    @Override
    public void updatePublicDoctorList() {
        DownloadSyncService.instance().add(DataManager.DOCTOR_LIST, new HashMap<String, Object>());
        sync();
    }

    @Override
    public void updateDnDialogList() {
        DownloadSyncService.instance().add(DataManager.DIAGNOSIS_DIALOG_LIST, new HashMap<String, Object>());
        sync();
    }

    @Override
    public void updateSSDoctorList() {
        // Queues one request per profile, keyed by its ssid. With no profiles, sync still runs and
        // posts.
        for (SsProfileBean profile : SsUtil.getInstance().getAllUser()) {
            ServiceUtil.addDownloadDataForUrl(DataManager.SS_DOCTOR_LIST, profile.getSsid());
        }
        sync();
    }

    private void sync() {
        // Runs the queued downloads first, so the two pages reload from updated tables when the
        // events arrive.
        DownloadSyncService.instance().needDownloadSyc();
        SsProfileBean user = SsUtil.getInstance().getCurrentUser();
        RxBus.getInstance().post("update_doctordn_page", user);
        RxBus.getInstance().post("update_dn_msg_page", user);
    }
}
