/*
 * Holder for an ECG record's measured values; pbcnt is the only field that can be read here, while
 * the flag, SDK version and id can only be set.
 */
package com.rentara.ecgapplication.bean.http3.bean;

/** The measured values of an ECG record. */
public class EcgvalEntity {
    private String pbcnt;
    private boolean suspectedflag;
    private int ecgsdkver;
    private String heartprintdeepid;

    public String getPbcnt() {
        return pbcnt;
    }

    public void setSuspectedflag(boolean suspectedflag) {
        this.suspectedflag = suspectedflag;
    }

    public void setEcgsdkver(int ecgsdkver) {
        this.ecgsdkver = ecgsdkver;
    }

    public void setHeartprintdeepid(String heartprintdeepid) {
        this.heartprintdeepid = heartprintdeepid;
    }
}
