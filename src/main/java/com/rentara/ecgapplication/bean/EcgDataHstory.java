/*
 * Wraps a stored ECG record for the history list. The constructor copies the id and detection time
 * out of the EcgDataBean, and the owning profile is attached later through setSsProfileBean.
 */
package com.rentara.ecgapplication.bean;

import com.rentara.ecgapplication.bean.http3.EcgDataBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;

/** One row of the ECG history list: the stored record, with the profile it belongs to. */
public class EcgDataHstory {
    private String ecgdataid;
    private String detecttime;
    private SsProfileBean ssProfileBean;
    private EcgDataBean ecgDataBean;

    /**
     * The bean must not be null, since its id and time are read at once. Later changes to the bean
     * do not reach the copied fields.
     */
    public EcgDataHstory(EcgDataBean ecgDataBean) {
        this.ecgDataBean = ecgDataBean;
        this.ecgdataid = ecgDataBean.getEcgdataid();
        this.detecttime = ecgDataBean.getDetecttime();
    }

    public String getEcgdataid() {
        return ecgdataid;
    }

    public String getDetecttime() {
        return detecttime;
    }

    public void setSsProfileBean(SsProfileBean ssProfileBean) {
        this.ssProfileBean = ssProfileBean;
    }

    public EcgDataBean getEcgDataBean() {
        return ecgDataBean;
    }
}
