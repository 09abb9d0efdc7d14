package com.rentara.ecgapplication.bean;

import android.text.TextUtils;

import com.rentara.ecgapplication.data.greendb3.DoctorPatient;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.utils.GsonUtil;

/**
 * Looks up the stored relation of a doctor and a health profile.
 */
public class DnDialogCreate {
    private final String doctorid;
    private final String ssid;
    private DoctorBean doctorBean;

    public DnDialogCreate(String doctorid, String ssid) {
        this.doctorid = doctorid;
        this.ssid = ssid;
    }

    /**
     * Must run before is() or getDoctorBean(); until then both report no relation.
     */
    public DnDialogCreate invoke() {
        // The row key is doctorid followed by ssid, the same order DoctorServiceUtil uses for
        // offsets.
        DoctorPatient row = (DoctorPatient) DataManager.getInstance().queryOne(DataManager.SS_DOCTOR_LIST, doctorid + ssid);
        // No row, or a row with empty data, leaves doctorBean null, which is() reports as no
        // relation.
        doctorBean = row == null || TextUtils.isEmpty(row.getData()) ? null
                : GsonUtil.buildGsonI().fromJson(row.getData(), DoctorBean.class);
        return this;
    }

    /**
     * True when the doctor has no relation with the profile here.
     */
    public boolean is() {
        return doctorBean == null;
    }

    public DoctorBean getDoctorBean() {
        return doctorBean;
    }
}
