package com.rentara.ecgapplication.utils;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.SSprofileCreate;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.greendb3.DoctorPatient;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.rx.RxBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-up state of a doctor with a health profile: signed (signflag "1" or signstep "2"),
 * pending (signstep "1") or none; and the server requests that change it.
 */
public class DocPatientUtil {

    public static boolean checkSign(DoctorBean doctor) {
        return doctor != null && (TextUtils.equals(doctor.getSignflag(), "1") || TextUtils.equals(doctor.getSignstep(), "2"));
    }

    public static boolean checkWait(DoctorBean doctor) {
        return doctor != null && TextUtils.equals(doctor.getSignstep(), "1");
    }

    /**
     * In the background: asks the server to release a signed doctor, or else to sign the doctor
     * up for the doctor's profile. The relation that the server answers is stored, and
     * "update_doctordn_page" is posted with that profile.
     */
    public static void doBangding(final DoctorBean doctor) {
        // Chosen on the calling thread from the doctor's state at call time, before the request
        // runs.
        final String action = checkSign(doctor) ? "delete_ss_doctor" : "add_ss_doctor";
        // doctor must not be null; its ids are read inside the task.
        ECGApplication.mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> body = new HashMap<>();
                body.put("doctorid", doctor.getDoctorid());
                body.put("ssid", doctor.getSsid());
                HttpBaseResponse response = HttpServiceManager.getInstance().post(action, body);
                // On failure the token check runs, and nothing is stored or posted.
                if (response.getResultcode() != URLCODE.CODE_SUCCESS) {
                    ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(response.getResultcode()));
                    return;
                }
                // The response data must serialise to a JSON object; that object is stored as the
                // row's data.
                JsonObject row = GsonUtil.buildGsonI().toJsonTree(response.getData()).getAsJsonObject();
                // The row key is the doctor id followed by the ssid.
                DataManager.getInstance().updateOne(DataManager.SS_DOCTOR_LIST, new DoctorPatient(null,
                        doctor.getDoctorid() + doctor.getSsid(), doctor.getDoctorid(), doctor.getSsid(), row.toString()), false, false);
                SSprofileCreate profile = new SSprofileCreate(doctor.getSsid()).invoke();
                // When is() holds, the current user is posted; otherwise the result of
                // getSsProfileBean() is posted.
                RxBus.getInstance().post("update_doctordn_page", profile.is() ? SsUtil.getInstance().getCurrentUser() : profile.getSsProfileBean());
            }
        });
    }
}
