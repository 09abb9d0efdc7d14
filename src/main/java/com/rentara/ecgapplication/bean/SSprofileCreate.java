/*
 * Loads one health profile from the local profile table by ssid and parses its stored JSON into an
 * SsProfileBean. Callers construct it, call invoke(), then check is() or read getSsProfileBean();
 * before invoke() the bean is still null, so is() reports true.
 */
package com.rentara.ecgapplication.bean;

import android.text.TextUtils;

import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.SSProfile;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.utils.GsonUtil;

/**
 * Looks up a stored health profile by its ssid.
 */
public class SSprofileCreate {
    private final String ssid;
    private SsProfileBean ssProfileBean;

    public SSprofileCreate(String ssid) {
        this.ssid = ssid;
    }

    public SSprofileCreate invoke() {
        // The profile table's key column is unique, so at most one row comes back for the ssid.
        SSProfile row = (SSProfile) DataManager.getInstance().queryOne(DataManager.SS_PROFILE_LIST, ssid);
        // A missing row and an empty data column both give null without any parse, so is() returns
        // true in either case.
        ssProfileBean = row == null || TextUtils.isEmpty(row.getData()) ? null
                : GsonUtil.buildGsonI().fromJson(row.getData(), SsProfileBean.class);
        return this;
    }

    /**
     * True when no such profile is stored.
     */
    public boolean is() {
        return ssProfileBean == null;
    }

    public SsProfileBean getSsProfileBean() {
        return ssProfileBean;
    }
}
