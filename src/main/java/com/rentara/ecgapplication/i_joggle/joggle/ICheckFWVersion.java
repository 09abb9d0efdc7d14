/*
 * Version-check contract with two checkfw_version overloads, one for the app's BleDeviceBean and
 * one for the blelibrary package's; FwUpgradeBean is read and stored through a Context.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.content.Context;

import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.FwUpgradeBean;

public interface ICheckFWVersion {
    void checkfw_version(BleDeviceBean bleDeviceBean);

    FwUpgradeBean getFwUpdateBean(Context context);

    void setFwUpdateBean(Context context, FwUpgradeBean fwUpgradeBean);

    boolean isHasNewVersion();

    void checkfw_version(com.telrerex.blelibrary.bean.BleDeviceBean bleDeviceBean);
}
