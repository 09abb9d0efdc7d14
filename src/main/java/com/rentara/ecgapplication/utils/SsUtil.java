/*
 * Keeps the logged-in user's health profiles, parsed from JSON rows of the local profile table,
 * and tracks the current one by its ssid in the shared preferences. The list loads lazily:
 * getAllUser reloads it when empty and hands out copies, and getCurrentUser and the heart-print
 * lookups read through it. A reload also makes the first profile current when the saved ssid
 * matches none.
 */
package com.rentara.ecgapplication.utils;

import android.text.TextUtils;

import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The health profiles of the logged-in user, and the current one (kept in SP "current_ssid").
 */
public class SsUtil {
    private static final String CURRENT_SSID = "current_ssid";
    private static volatile SsUtil instance;
    /**
     * Replaced whole on each reload and never changed in place, so a reader that copies it sees
     * one consistent list.
     */
    private volatile List<SsProfileBean> allUser = new ArrayList<>();

    public static SsUtil getInstance() {
        if (instance == null) {
            synchronized (SsUtil.class) {
                if (instance == null) {
                    instance = new SsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Reloads the profiles of the logged-in user from the local table; when the current profile
     * is not among them, the first becomes current.
     */
    public synchronized void updateAllUser() {
        List<SsProfileBean> users = new ArrayList<>();
        List<SSProfile> rows = DataManager.getInstance().queryAll(DataManager.SS_PROFILE_LIST);
        for (SSProfile row : rows) {
            // Rows of other users and rows without data are skipped; each kept row's JSON is
            // parsed into a bean.
            if (TextUtils.equals(row.getUserid(), ECGApplication.getSPUID()) && !TextUtils.isEmpty(row.getData())) {
                users.add(GsonUtil.buildGsonI().fromJson(row.getData(), SsProfileBean.class));
            }
        }
        allUser = users;
        // With an empty list the saved ssid is left as it is, and getCurrentUser then returns
        // null.
        if (find(users) == null && !users.isEmpty()) {
            setCurrentUser(users.get(0));
        }
    }

    public List<SsProfileBean> getAllUser() {
        // An empty list triggers a reload on every call, so a user with no profiles queries the
        // table each time.
        if (allUser.isEmpty()) {
            updateAllUser();
        }
        return new ArrayList<>(allUser);
    }

    public SsProfileBean getCurrentUser() {
        return find(getAllUser());
    }

    private static SsProfileBean find(List<SsProfileBean> users) {
        String ssid = ECGApplication.getSpUtils().getString(CURRENT_SSID);
        for (SsProfileBean user : users) {
            if (TextUtils.equals(user.getSsid(), ssid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The argument must be an SsProfileBean; any other object throws ClassCastException.
     */
    public void setCurrentUser(Object user) {
        ECGApplication.getSpUtils().putString(CURRENT_SSID, ((SsProfileBean) user).getSsid());
    }

    /**
     * The heart-print ids of the profiles that have one.
     */
    public List<String> getAllDeepids() {
        List<String> ids = new ArrayList<>();
        for (SsProfileBean user : getAllUserOfDeepids()) {
            ids.add(user.getSsinfo().getHeartprintdeepid());
        }
        return ids;
    }

    public List<SsProfileBean> getAllUserOfDeepids() {
        List<SsProfileBean> users = new ArrayList<>();
        for (SsProfileBean user : getAllUser()) {
            if (user.getSsinfo() != null && !TextUtils.isEmpty(user.getSsinfo().getHeartprintdeepid())) {
                users.add(user);
            }
        }
        return users;
    }

    public static String getUserName(SsProfileBean user) {
        return user == null || user.getSsinfo() == null ? "" : user.getSsinfo().getSsname();
    }
}
