package com.rentara.ecgapplication.i_joggle.imp;

import android.content.Context;

import com.google.gson.JsonObject;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.FwUpgradeBean;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.ICheckFWVersion;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.GsonUtil;

/**
 * Asks the server whether the ECG device's firmware has an upgrade, in the background, and keeps
 * the answer in the stored FwUpgradeBean; "check_upgrade" tells it.
 */
public class CheckFWVersionImp implements ICheckFWVersion {
    private static final String SP_NAME = "fw_upgrade";
    private static final String KEY_BEAN = "fw_upgrade_bean";
    private static volatile ICheckFWVersion iCheckFWVersion;

    public static ICheckFWVersion getInstance() {
        if (iCheckFWVersion == null) {
            synchronized (CheckFWVersionImp.class) {
                if (iCheckFWVersion == null) {
                    iCheckFWVersion = (ICheckFWVersion) ProxyUtils.getProxy(new CheckFWVersionImp(), true);
                }
            }
        }
        return iCheckFWVersion;
    }

    @Override
    public void checkfw_version(BleDeviceBean bleDeviceBean) {
        // Both bean types send only devtype and devfwver, read at call time.
        check(bleDeviceBean.getDevtype(), bleDeviceBean.getDevfwver());
    }

    @Override
    public void checkfw_version(com.telrerex.blelibrary.bean.BleDeviceBean bleDeviceBean) {
        check(bleDeviceBean.getDevtype(), bleDeviceBean.getDevfwver());
    }

    private void check(String devtype, String devfwver) {
        // Built on the caller's thread, so later changes to the bean don't reach the request.
        final JsonObject body = new JsonObject();
        body.addProperty("devtype", devtype);
        body.addProperty("devfwver", devfwver);
        ECGApplication.mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                HttpBaseResponse response = HttpServiceManager.getInstance().post("check_fw_version", body);
                // On any failure code, only the token check runs. The stored bean and the event
                // stay untouched.
                if (response.getResultcode() != URLCODE.CODE_SUCCESS) {
                    ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(response.getResultcode()));
                    return;
                }
                // Goes through a Gson tree, so the data can be any deserialized shape. "upgrade"
                // must be present.
                boolean upgrade = GsonUtil.buildGsonI().toJsonTree(response.getData()).getAsJsonObject()
                        .get("upgrade").getAsBoolean();
                Context context = ECGApplication.getECGApplicationContext();
                // Read-modify-write, so the other fields of the stored bean are kept.
                FwUpgradeBean bean = getFwUpdateBean(context);
                bean.setUpgrade(upgrade);
                setFwUpdateBean(context, bean);
                // Posted after storing. apply updates memory at once, so listeners calling
                // isHasNewVersion see the new value.
                RxBus.getInstance().post(Constant.CHECK_UPGRADE, upgrade);
            }
        });
    }

    @Override
    public FwUpgradeBean getFwUpdateBean(Context context) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_BEAN, null);
        // Missing or JSON "null" gives a fresh bean, so this never returns null.
        FwUpgradeBean bean = json == null ? null : GsonUtil.buildGsonI().fromJson(json, FwUpgradeBean.class);
        return bean == null ? new FwUpgradeBean() : bean;
    }

    @Override
    public void setFwUpdateBean(Context context, FwUpgradeBean fwUpgradeBean) {
        // apply writes to disk asynchronously. Readers in this process see the value at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_BEAN, GsonUtil.buildGsonI().toJson(fwUpgradeBean)).apply();
    }

    @Override
    public boolean isHasNewVersion() {
        // Reads the last stored answer, which survives restarts, rather than asking the server.
        return getFwUpdateBean(ECGApplication.getECGApplicationContext()).isUpgrade();
    }
}
