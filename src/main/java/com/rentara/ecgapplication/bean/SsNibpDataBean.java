package com.rentara.ecgapplication.bean;

/** A stored blood pressure reading: time, systolic and diastolic pressure and heart rate. */
public class SsNibpDataBean {
    /**
     * All four values are strings and none is parsed here, so each may be empty or null.
     */
    private String timestamp;
    private String systolic;
    private String diastoic;
    private String hr;

    public String getTimestamp() {
        return timestamp;
    }

    public String getSystolic() {
        return systolic;
    }

    public String getDiastoic() {
        return diastoic;
    }

    public String getHr() {
        return hr;
    }
}
