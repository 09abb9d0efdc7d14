package com.rentara.ecgapplication.data.imp.greendao;

/**
 * Receives the changes of a local table.
 */
public interface DataHandle {
    /**
     * DataManager's version reposts each message on the RxBus as DATA_BASE_CHANGE.
     */
    void handleData(DataBaseChangeMsg msg);
}
