/*
 * Doctor-info contract: requstDocInfo returns a DoctorBean for a doctorid; initOpenReust and
 * openDoctorPage take an Activity.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.app.Activity;

import com.rentara.ecgapplication.bean.DoctorBean;

public interface IRequstDocInfo {
    DoctorBean requstDocInfo(String doctorid);

    void initOpenReust(Activity activity,String loadingText);

    void openDoctorPage(Activity activity,DoctorBean doctorBean);

    void destoryDialog();
}
