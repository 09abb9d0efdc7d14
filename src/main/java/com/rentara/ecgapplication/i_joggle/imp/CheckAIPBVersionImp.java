package com.rentara.ecgapplication.i_joggle.imp;

import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.ICheckAIPBVersion;
import com.rentara.ecgapplication.ui.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the ECG analysis' neural-network version to the server, which answers whether a newer
 * one is out.
 */
public class CheckAIPBVersionImp implements ICheckAIPBVersion {
    private static volatile ICheckAIPBVersion instance;
    /**
     * Volatile: written on the pool thread and read from the caller's thread.
     */
    private volatile boolean hasNewVersion;
    private MainActivity mainActivity;

    public static ICheckAIPBVersion getInstance() {
        if (instance == null) {
            synchronized (CheckAIPBVersionImp.class) {
                if (instance == null) {
                    instance = (ICheckAIPBVersion) ProxyUtils.getProxy(new CheckAIPBVersionImp(), true);
                }
            }
        }
        return instance;
    }

    @Override
    public void initMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * sdkVer is the network's version, pbVer its package's (-1 when unknown); off the UI thread.
     */
    @Override
    public void check_aipb_version(final int sdkVer, final int pbVer) {
        // Returns at once. Until the answer lands, isHasNewVersion keeps its previous value.
        ECGApplication.mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> body = new HashMap<>();
                // version goes out as a string, while pbver is sent as a number.
                body.put("version", String.valueOf(sdkVer));
                body.put("pbver", pbVer);
                HttpBaseResponse response = HttpServiceManager.getInstance().post("check_aipb_version", body);
                // Any failure code, data that is not a map, or an "update" that is not Boolean
                // true gives false, even overwriting an earlier true.
                hasNewVersion = response.getResultcode() == URLCODE.CODE_SUCCESS && response.getData() instanceof Map
                        && Boolean.TRUE.equals(((Map<?, ?>) response.getData()).get("update"));
            }
        });
    }

    @Override
    public boolean isHasNewVersion() {
        return hasNewVersion;
    }
}
