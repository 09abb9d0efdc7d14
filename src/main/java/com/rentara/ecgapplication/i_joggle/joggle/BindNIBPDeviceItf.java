/*
 * Binding contract: initMainActivity supplies a Context and BindNIBPDeviceImp.BindBPCallback
 * before startScan(macBefore) and stopScan.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.content.Context;

import com.rentara.ecgapplication.i_joggle.imp.BindNIBPDeviceImp;

public interface BindNIBPDeviceItf {
    void initMainActivity(Context context, BindNIBPDeviceImp.BindBPCallback activityItf);

    void startScan(String macBefore);

    void stopScan();
}
