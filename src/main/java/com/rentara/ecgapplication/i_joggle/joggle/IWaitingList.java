/*
 * Contract implemented by WaitingListImp: initWaitingList starts a background refresh,
 * updateWaitingList returns the filtered stored dialogs, and updateUser writes a profile's name
 * into matching dialogs.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import com.rentara.ecgapplication.bean.DnDialogBean;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;

import java.util.List;

public interface IWaitingList {
    void initWaitingList();

    List<DnDialogBean> updateWaitingList();

    DoctorBean getDoctorBeanByDoctoridSsid(String doctorid, String ssid);

    void updateUser(List<DnDialogBean> dnDialogList, SsProfileBean ssProfileBean);
}
