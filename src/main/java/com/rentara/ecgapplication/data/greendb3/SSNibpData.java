/*
 * greenDAO entity for one blood pressure reading of a profile, with the reading JSON in data and
 * its ids and time copied into columns.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class SSNibpData {
    @Id(autoincrement = true)
    private Long id;
    /**
     * ssid followed by timestamp, e.g. "s2" and "100" give "s2100"; UNIQUE, so one reading per
     * profile and time.
     */
    @Unique
    private String ssidtimestamp;
    /**
     * Owner column: a filtered queryAll returns one profile's readings.
     */
    private String ssid;
    /**
     * Sort column for a profile's readings, newest first; being text, it is ordered as strings.
     */
    private String timestamp;
    private String data;

    public SSNibpData(Long id, String ssidtimestamp, String ssid, String timestamp, String data) {
        this.id = id;
        this.ssidtimestamp = ssidtimestamp;
        this.ssid = ssid;
        this.timestamp = timestamp;
        this.data = data;
    }

    public SSNibpData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsidtimestamp() {
        return this.ssidtimestamp;
    }

    public void setSsidtimestamp(String ssidtimestamp) {
        this.ssidtimestamp = ssidtimestamp;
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

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
