package com.rentara.ecgapplication.data.imp.greendao;

/**
 * A change to a local table, handed to the screens that follow that table.
 */
public class DataBaseChangeMsg {
    /**
     * DataManager always passes 1 here, even when an update rewrote several rows.
     */
    public int count;
    public Crud crud;
    public DaoType daoType;
    public Object object;

    @Override
    public String toString() {
        return "DataBaseChangeMsg{count=" + count + ", crud=" + crud + ", daoType=" + daoType + ", object=" + object + "}";
    }
}
