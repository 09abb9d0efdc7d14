/*
 * Asks the server on a pool thread whether the running version is out of date, and opens a
 * new-version dialog on the main activity when it is. initMainActivity must come first; until then
 * checkVersion returns at once. everydayCheckVersion limits checkVersion with a timestamp kept in
 * SpUtils, and isHasDialogOpen reports the dialog that the last check opened.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.ICheckVersion;
import com.rentara.ecgapplication.ui.activity.MainActivity;
import com.rentara.ecgapplication.utils.DeviceUtil;
import com.rentara.ecgapplication.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's version check against the server: a newer version is told in a dialog on the main
 * screen, and the check screen waits while it shows.
 */
public class CheckVersionImp implements ICheckVersion {
    /**
     * SpUtils key for the last check time, stored as a string of milliseconds.
     */
    private static final String LAST_CHECK = "app_version_check_time";
    private static volatile ICheckVersion instance;
    private Activity mainActivity;
    private volatile MaterialDialog dialog;

    public static ICheckVersion getInstance() {
        if (instance == null) {
            synchronized (CheckVersionImp.class) {
                if (instance == null) {
                    // Callers get the proxy that ProxyUtils.getProxy returns, typed as
                    // ICheckVersion.
                    instance = (ICheckVersion) ProxyUtils.getProxy(new CheckVersionImp(), true);
                }
            }
        }
        return instance;
    }

    @Override
    public void initMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void checkVersion() {
        // Read once into a local, so the background run and the UI post use the same activity even
        // if initMainActivity runs again meanwhile.
        final Activity activity = mainActivity;
        if (activity == null) return;
        ECGApplication.mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> body = new HashMap<>();
                body.put("version", DeviceUtil.getVersionName(activity));
                HttpBaseResponse response = HttpServiceManager.getInstance().post("check_app_version", body);
                // Only a success code with a map payload whose "update" is Boolean true opens the
                // dialog; a string "true" or a missing key does nothing.
                if (response.getResultcode() == URLCODE.CODE_SUCCESS && response.getData() instanceof Map
                        && Boolean.TRUE.equals(((Map<?, ?>) response.getData()).get("update"))) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A closing activity gets no dialog, and an earlier one still showing
                            // is not stacked on.
                            if (!activity.isFinishing() && !isHasDialogOpen()) {
                                dialog = DialogUtils.createDialog(activity, activity.getString(R.string.string_new_version),
                                        R.string.uvl_okay, R.string.uvl_cancel, null, null, true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks at most once a day.
     */
    @Override
    public void everydayCheckVersion() {
        long now = System.currentTimeMillis();
        String last = ECGApplication.getSpUtils().getString(LAST_CHECK, "0");
        // With nothing stored, the default "0" makes the gap equal to now, which passes, so the
        // first call ever checks.
        if (now - Long.parseLong(last) >= Constant.ONE_DAY) {
            // Stored before the request runs, so a check that fails still uses up the day.
            ECGApplication.getSpUtils().putString(LAST_CHECK, String.valueOf(now));
            checkVersion();
        }
    }

    @Override
    public boolean isHasDialogOpen() {
        MaterialDialog current = dialog;
        return current != null && current.isShowing();
    }
}
