/*
 * Scan, connect and detect contract; initMainActivity supplies a Context and BPCallback, two
 * setters take reconnect and disconnected flags, and getIsConnect returns a boolean.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.content.Context;

public interface NIBPDetectItf {
    void disconnect(boolean reconnect);

    void startDetect();

    void startScan();

    void stopScan();

    void stopDetect(boolean fully);

    boolean getIsConnect();

    void initMainActivity(Context mainActivity, BPCallback bpCallback);

    void setIsDisconnect(boolean disconnected);

    void setIsReconnect(boolean reconnect);

    void connect();

  void removeMessages();
}
