/*
 * greenDAO entity linking a doctor to a profile, with the server row JSON kept in data and both
 * ids copied into columns.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class DoctorPatient {
    @Id(autoincrement = true)
    private Long id;
    /**
     * doctorid followed by ssid with no separator, e.g. "d7" and "s2" give "d7s2"; UNIQUE, so each
     * doctor and profile pair has one row, and the value equals the dialog key for the same pair.
     */
    @Unique
    private String doctoridssid;
    private String doctorid;
    /**
     * Owner column: a filtered queryAll returns all doctor links of one profile.
     */
    private String ssid;
    private String data;

    public DoctorPatient(Long id, String doctoridssid, String doctorid, String ssid, String data) {
        this.id = id;
        this.doctoridssid = doctoridssid;
        this.doctorid = doctorid;
        this.ssid = ssid;
        this.data = data;
    }

    public DoctorPatient() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDoctoridssid() {
        return this.doctoridssid;
    }

    public void setDoctoridssid(String doctoridssid) {
        this.doctoridssid = doctoridssid;
    }

    public String getDoctorid() {
        return this.doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
