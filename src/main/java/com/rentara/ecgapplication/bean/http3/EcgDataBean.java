/*
 * Mutable holder for one ECG record with its measured values, symptom codes, device, location and
 * environment parts. With Gson's default naming these field names become the same JSON keys that
 * DataManager reads from record rows (ecgdataid, userid, ssid, timestamp, detecttime), and
 * checkedviewstate is the key it rewrites when records are marked read.
 */
package com.rentara.ecgapplication.bean.http3;

import com.rentara.ecgapplication.bean.http3.bean.DetectDevEntity;
import com.rentara.ecgapplication.bean.http3.bean.EcgvalEntity;
import com.rentara.ecgapplication.bean.http3.bean.EnvdataEntity;
import com.rentara.ecgapplication.bean.http3.bean.GpsdataEntity;

import java.util.List;

/** One ECG record as stored and sent to the server. */
public class EcgDataBean {
    /**
     * Has a getter but no setter, so within this class it is only filled by deserialization.
     */
    private String ecgdataid;
    private String ssid;
    private String userid;
    /**
     * Joined with ssid as the ssidtimestamp match key, e.g. ssid "s2" and timestamp "100" give
     * "s2100"; a downloaded copy with the same key takes over the local row.
     */
    private String timestamp;
    private String detecttime;
    /**
     * The duration is kept as text, not as a number, like the other times here.
     */
    private String detectdur;
    private String recordmode;
    private String ecgfile;
    private EcgvalEntity ecgval;
    /**
     * Symptom codes as strings; it stays null until set, since no empty list is created.
     */
    private List<String> ecgsymp;
    private DetectDevEntity detectdev;
    private GpsdataEntity gpsdata;
    private EnvdataEntity envdata;
    /**
     * Takes the READ view state when DataManager marks the record read in its stored JSON.
     */
    private String checkedviewstate;

    public String getEcgdataid() {
        return ecgdataid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDetecttime() {
        return detecttime;
    }

    public void setDetecttime(String detecttime) {
        this.detecttime = detecttime;
    }

    public String getDetectdur() {
        return detectdur;
    }

    public void setDetectdur(String detectdur) {
        this.detectdur = detectdur;
    }

    public void setRecordmode(String recordmode) {
        this.recordmode = recordmode;
    }

    public void setEcgfile(String ecgfile) {
        this.ecgfile = ecgfile;
    }

    public EcgvalEntity getEcgval() {
        return ecgval;
    }

    public void setEcgval(EcgvalEntity ecgval) {
        this.ecgval = ecgval;
    }

    public List<String> getEcgsymp() {
        return ecgsymp;
    }

    public void setEcgsymp(List<String> ecgsymp) {
        this.ecgsymp = ecgsymp;
    }

    public void setDetectdev(DetectDevEntity detectdev) {
        this.detectdev = detectdev;
    }

    public void setGpsdata(GpsdataEntity gpsdata) {
        this.gpsdata = gpsdata;
    }

    public void setEnvdata(EnvdataEntity envdata) {
        this.envdata = envdata;
    }

    public String getCheckedviewstate() {
        return checkedviewstate;
    }

    public void setCheckedviewstate(String checkedviewstate) {
        this.checkedviewstate = checkedviewstate;
    }
}
