package com.rentara.ecgapplication.i_joggle.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.greendb3.Doctor;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.IRequstDocInfo;
import com.rentara.ecgapplication.ui.activity.DoctorBasicActivity;
import com.rentara.ecgapplication.ui.dialog.loading.LoadingDialogProductImp;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.SsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks a doctor up on the server by id (from a scanned code) behind a loading dialog, adds the
 * doctor to the local doctors and opens the doctor page for the current profile.
 */
public class ReustDocInfoImp implements IRequstDocInfo {
    private static IRequstDocInfo imp;
    /**
     * Set only by initOpenReust. requstDocInfo needs it set first, or its runOnUiThread call
     * fails. All callers share this one field, so a later initOpenReust replaces the activity.
     */
    private Activity activity;

    public static IRequstDocInfo getInstance() {
        if (imp == null) {
            synchronized (ReustDocInfoImp.class) {
                if (imp == null) {
                    // Callers always get the object from ProxyUtils.getProxy, typed as the
                    // interface, never the ReustDocInfoImp itself.
                    imp = (IRequstDocInfo) ProxyUtils.getProxy(new ReustDocInfoImp(), true);
                }
            }
        }
        return imp;
    }

    /**
     * On the main thread: the activity that the page opens from, and the loading dialog. The
     * dialog is shown on the next turn of the main thread: a scan result comes before the screen
     * that asked for it is in front again, and the dialog binds to the screen in front.
     */
    @Override
    public void initOpenReust(Activity activity, final String loadingText) {
        this.activity = activity;
        // Posted even when already on the main thread, so the dialog opens on a later turn of the
        // loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadingDialogProductImp.getInstance().getProduct().showLoading(loadingText);
            }
        });
    }

    /**
     * Blocking, on a worker. Then, on the main thread, the dialog closes and the doctor page opens
     * (or a toast says that the doctor was not found). Null when not found.
     */
    @Override
    public DoctorBean requstDocInfo(String doctorid) {
        Map<String, Object> body = new HashMap<>();
        body.put("doctorid", doctorid);
        HttpBaseResponse response = HttpServiceManager.getInstance().post("get_doctor_info", body);
        DoctorBean doctor = null;
        // Only the success code yields a doctor. Every other code goes to the token check and ends
        // as "not found".
        if (response.getResultcode() == URLCODE.CODE_SUCCESS) {
            Gson gson = GsonUtil.buildGsonI();
            JsonObject row = gson.toJsonTree(response.getData()).getAsJsonObject();
            // Stored before ssid and userid are added, so the local row holds only the server's
            // fields.
            DataManager.getInstance().updateOne(DataManager.DOCTOR_LIST, new Doctor(null, doctorid, row.toString()), false, false);
            SsProfileBean user = SsUtil.getInstance().getCurrentUser();
            // With no current profile the bean carries no ssid or userid, and the doctor-page
            // event is not posted.
            if (user != null) {
                row.addProperty("ssid", user.getSsid());
                row.addProperty("userid", user.getUserid());
                RxBus.getInstance().post("update_doctordn_page", user);
            }
            doctor = gson.fromJson(row, DoctorBean.class);
        } else {
            ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(response.getResultcode()));
        }
        final DoctorBean found = doctor;
        // Taken now, so the page opens from the activity set for this request even if
        // initOpenReust runs again before the main thread gets to it.
        final Activity from = activity;
        from.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog closes whether or not the doctor was found.
                destoryDialog();
                if (found != null) {
                    openDoctorPage(from, found);
                } else {
                    Toast.makeText(from, R.string.string_doctor_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This can return before the dialog closes and the page opens, because those steps wait
        // for the main thread.
        return doctor;
    }

    @Override
    public void openDoctorPage(Activity activity, DoctorBean doctorBean) {
        Intent intent = new Intent(activity, DoctorBasicActivity.class);
        intent.putExtra(DoctorBasicActivity.DOCTOR_INFO, doctorBean);
        activity.startActivity(intent);
    }

    @Override
    public void destoryDialog() {
        LoadingDialogProductImp.getInstance().getProduct().stopLoading();
    }
}
