/*
 * greenDAO entity for one ECG record: the record JSON lives in data, and its ids, times and the
 * ssid + timestamp key are copied into columns, so records can be found without parsing the JSON.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class EcgData {
    @Id(autoincrement = true)
    private Long id;
    /**
     * UNIQUE record id; queryOne and marking records read both find records by it.
     */
    @Unique
    private String ecgdataid;
    private String userid;
    /**
     * Owner column: a filtered queryAll returns one profile's records.
     */
    private String ssid;
    /**
     * Times are kept as text, copied from the JSON keys of the same names.
     */
    private String timestamp;
    private String detecttime;
    private String checktime;
    /**
     * ssid followed by timestamp, e.g. "s2" and "100" give "s2100"; a downloaded record with the
     * same value takes the local row's id. It is not declared unique.
     */
    private String ssidtimestamp;
    /**
     * Record JSON, including checkedviewstate, which marking records read rewrites in place.
     */
    private String data;

    public EcgData(Long id, String ecgdataid, String userid, String ssid, String timestamp, String detecttime, String checktime, String ssidtimestamp, String data) {
        this.id = id;
        this.ecgdataid = ecgdataid;
        this.userid = userid;
        this.ssid = ssid;
        this.timestamp = timestamp;
        this.detecttime = detecttime;
        this.checktime = checktime;
        this.ssidtimestamp = ssidtimestamp;
        this.data = data;
    }

    public EcgData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEcgdataid() {
        return this.ecgdataid;
    }

    public void setEcgdataid(String ecgdataid) {
        this.ecgdataid = ecgdataid;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDetecttime() {
        return this.detecttime;
    }

    public void setDetecttime(String detecttime) {
        this.detecttime = detecttime;
    }

    public String getChecktime() {
        return this.checktime;
    }

    public void setChecktime(String checktime) {
        this.checktime = checktime;
    }

    public String getSsidtimestamp() {
        return this.ssidtimestamp;
    }

    public void setSsidtimestamp(String ssidtimestamp) {
        this.ssidtimestamp = ssidtimestamp;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
