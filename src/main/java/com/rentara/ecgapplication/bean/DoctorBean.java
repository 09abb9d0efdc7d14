/*
 * Describes the relation of one doctor to one health profile. DnDialogCreate builds it with Gson
 * from the stored row's JSON, so each field name must match a key in that JSON. The setters let a
 * copy be pointed at another profile or signing state, while doctorid and doctorinfo only come
 * from parsing.
 */
package com.rentara.ecgapplication.bean;

import java.io.Serializable;

/** A doctor as seen by one profile: ids, signing state and the doctor's details. */
public class DoctorBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String doctorid;
    private String ssid;
    private String userid;
    private String signflag;
    private String signstep;
    /**
     * This is a nested object, filled from a JSON object under the "doctorinfo" key.
     */
    private DoctorInfoBean doctorinfo;

    public String getDoctorid() {
        return doctorid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSignflag() {
        return signflag;
    }

    public void setSignflag(String signflag) {
        this.signflag = signflag;
    }

    public String getSignstep() {
        return signstep;
    }

    public void setSignstep(String signstep) {
        this.signstep = signstep;
    }

    public DoctorInfoBean getDoctorinfo() {
        return doctorinfo;
    }
}
