package com.rentara.ecgapplication.bean;

import com.rentara.ecgapplication.bean.http3.SsProfileBean;

/** One row of the ECG history list, with the profile it belongs to. */
public class EcgDataHstory {
    private String ecgdataid;
    private String detecttime;
    private SsProfileBean ssProfileBean;

    public String getEcgdataid() {
        return ecgdataid;
    }

    public String getDetecttime() {
        return detecttime;
    }

    public void setSsProfileBean(SsProfileBean ssProfileBean) {
        this.ssProfileBean = ssProfileBean;
    }
}
