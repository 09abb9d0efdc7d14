package com.telrerex.ble.protocol;

import java.util.ArrayList;

/**
 * Receives a batch of buffered samples, on the buffer's timer thread.
 */
public interface IDataBufferModelCallBack {
    /**
     * Runs on the timer thread. View work must be posted to the main thread.
     */
    void dataBufferModelCallBack(ArrayList<Integer> data);
}
