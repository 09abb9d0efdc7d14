package com.rentara.ecgapplication.bean;

import java.util.List;

/** The request that marks ECG records as read on the server. */
public class EcgDataReadBean {
    private String userid;
    /**
     * The ids of the records to mark. It stays null, not empty, until set.
     */
    private List<String> ecgdataidlist;
    private String data;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setEcgdataidlist(List<String> ecgdataidlist) {
        this.ecgdataidlist = ecgdataidlist;
    }

    public void setData(String data) {
        this.data = data;
    }
}
