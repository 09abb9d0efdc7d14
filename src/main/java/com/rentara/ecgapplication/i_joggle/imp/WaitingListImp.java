/*
 * Builds the list of stored diagnosis dialogs to show as waiting entries, and keeps the stored
 * copies in step with profile names. initWaitingList starts a background refresh through
 * AskDoctorImp. updateWaitingList reads dialogs and profiles from DataManager, parses each
 * dialog's JSON and keeps only dialogs whose ssid has a profile and whose type is "2000" or
 * "3000". It attaches the doctor record found under doctorid plus ssid. updateUser writes a
 * profile's name into the matching dialogs and saves them back under the same key.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import android.text.TextUtils;

import com.rentara.ecgapplication.bean.DnDialogBean;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.DnDialog;
import com.rentara.ecgapplication.data.greendb3.DoctorPatient;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.IWaitingList;
import com.rentara.ecgapplication.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WaitingListImp implements IWaitingList {
    private static IWaitingList imp = null;

    /**
     * Returns the cast result of ProxyUtils.getProxy for a new WaitingListImp, created once under
     * the class lock.
     */
    public static IWaitingList getInstance() {
        if (imp == null) {
            synchronized (WaitingListImp.class) {
                if (imp == null) {
                    imp = (IWaitingList) ProxyUtils.getProxy(new WaitingListImp(), true);
                }
            }
        }
        return imp;
    }

    /**
     * Each instance gets its own cached thread pool, which starts threads on demand and reuses
     * idle ones for initWaitingList.
     */
    public WaitingListImp() {
        if (mCachedService == null) {
            mCachedService = Executors.newCachedThreadPool();
        }
    }

    private ExecutorService mCachedService;

    /**
     * Returns at once; the two AskDoctorImp refreshes run in order on a pool thread, doctor list
     * first, so their effect shows only in later updateWaitingList calls.
     */
    @Override
    public void initWaitingList() {
        // update from net
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                AskDoctorImp.getInstance().updateSSDoctorList();
                AskDoctorImp.getInstance().updateDnDialogList();
            }
        });
    }


    @Override
    public List<DnDialogBean> updateWaitingList() {
        List<DnDialogBean> dnDialogBeans = new ArrayList<>();
        // Tables are selected by API path string; both reads return whatever is stored locally at
        // this moment.
        List<DnDialog> dialogs = (List<DnDialog>) DataManager.getInstance().queryAll("/api/v2/user/get_diagnosis_dialog_list");
        List<SSProfile> profiles = (List<SSProfile>) DataManager.getInstance().queryAll("/api/v2/user/get_ss_profile_list");
        // ssids of stored profiles, used to drop dialogs whose user has no profile.
        List<String> ssids = new ArrayList<>();
        for (SSProfile profile : profiles) {
            ssids.add(profile.getSsid());
        }
        for (DnDialog dnDialog : dialogs) {
            String data = dnDialog.getData();
            // Records without JSON data are skipped.
            if (TextUtils.isEmpty(data)) continue;
            DnDialogBean dnDialogBean = GsonUtil.buildGsonI().fromJson(data, DnDialogBean.class);
            if (dnDialogBean != null) {
                String doctorid = dnDialogBean.getDoctorid();
                String ssid = dnDialogBean.getSsid();
                //当前的ssid用户已存在时才添加
                if (!ssids.contains(ssid)) {
                    continue;
                }
                // The doctor may be null when no doctor record is stored for this doctorid and
                // ssid.
                dnDialogBean.setDoctorBean(getDoctorBeanByDoctoridSsid(doctorid, ssid));
                // Keeps only dialog types "2000" and "3000": with profiles for ssids "a" and "b",
                // a dialog with ssid "b" and type "3000" is kept, while one with ssid "c" or type
                // "1000" is dropped.
                if (dnDialogBean == null || TextUtils.isEmpty(dnDialogBean.getDialogtype()) || (!TextUtils.equals(dnDialogBean.getDialogtype(), "2000") && !TextUtils.equals(dnDialogBean.getDialogtype(), "3000"))) {
                    continue;
                }
                dnDialogBeans.add(dnDialogBean);
            }
        }
        return dnDialogBeans;
    }

    @Override
    public DoctorBean getDoctorBeanByDoctoridSsid(String doctorid, String ssid) {
        // Returns null for empty ids, a missing record or empty stored data.
        if (TextUtils.isEmpty(doctorid) || TextUtils.isEmpty(ssid)) {
            return null;
        }
        // The record key is plain concatenation: doctorid "d1" and ssid "s9" give "d1s9";
        // updateUser builds the same key for dialogs.
        String key = doctorid + ssid;
        DoctorPatient dataBeanLocal = (DoctorPatient) DataManager.getInstance().queryOne("/api/v2/user/get_ss_doctor_list", key);
        if (dataBeanLocal != null && !TextUtils.isEmpty(dataBeanLocal.getData())) {
            return GsonUtil.buildGsonI().fromJson(dataBeanLocal.getData(), DoctorBean.class);
        }
        return null;
    }

    @Override
    public void updateUser(List<DnDialogBean> waitingLists, SsProfileBean ssProfileBean) {
        // Changes the beans in waitingLists as well as their stored copies.
        for (DnDialogBean dnDialogBean : waitingLists) {
            if (!TextUtils.equals(dnDialogBean.getSsid(), ssProfileBean.getSsid())) {
                continue;
            }
            // Without a non-empty name there is nothing to write, so both the bean and its record
            // stay unchanged.
            if (ssProfileBean.getSsinfo() == null || TextUtils.isEmpty(ssProfileBean.getSsinfo().getSsname())) {
                continue;
            }
            dnDialogBean.setDialogname(ssProfileBean.getSsinfo().getSsname());
            String key = dnDialogBean.getDoctorid() + dnDialogBean.getSsid();
            DnDialog dataBeanLocal = (DnDialog) DataManager.getInstance().queryOne("/api/v2/user/get_diagnosis_dialog_list", key);
            // Replaces the record's stored JSON with the serialised bean, so the new dialogname is
            // what the next updateWaitingList reads.
            dataBeanLocal.setData(GsonUtil.buildGsonI().toJson(dnDialogBean));
            DataManager.getInstance().updateOne("/api/v2/user/get_diagnosis_dialog_list", dataBeanLocal, false, false);
        }
    }


}
