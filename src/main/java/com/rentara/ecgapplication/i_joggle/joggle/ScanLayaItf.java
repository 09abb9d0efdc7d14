/*
 * Contract implemented by ScanLayaImp: initMainActivity first, then startScan and stopScan;
 * setScanTimeout sets the delay in milliseconds.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.content.Context;

import com.rentara.ecgapplication.i_joggle.imp.ScanLayaImp;

public interface ScanLayaItf {
    void startScan();

    void stopScan();

    void initMainActivity(Context context, ScanLayaImp.ScanCallBack callBack);

    void setScanTimeout(int timeout);
}
