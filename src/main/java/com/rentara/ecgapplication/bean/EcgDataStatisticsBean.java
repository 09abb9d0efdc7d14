/*
 * Holds the heart-print recognition result of one test. The client sets most fields before
 * sending, while hpdeepid and recognindex only have getters and are filled by deserialisation.
 * sshpsets carries one sshp per profile, each pairing the profile's ssid with its hpdeepid.
 */
package com.rentara.ecgapplication.bean;

import java.util.List;

/** The heart-print recognition statistics of one ECG test. */
public class EcgDataStatisticsBean {
    private String userid;
    private String ssid;
    private String timestamp;
    private String hpdeepid;
    private String recognindex;
    /**
     * recognresult is a primitive, so an unset result reads as false, never null.
     */
    private boolean recognresult;
    private String ecgdataid;
    /**
     * recognratios is a float and defaults to 0.0 when it is never set.
     */
    private float recognratios;
    private String aipbver;
    private List<sshp> sshpsets;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getHpdeepid() {
        return hpdeepid;
    }

    public String getRecognindex() {
        return recognindex;
    }

    public boolean getRecognresult() {
        return recognresult;
    }

    public void setRecognresult(boolean recognresult) {
        this.recognresult = recognresult;
    }

    public void setEcgdataid(String ecgdataid) {
        this.ecgdataid = ecgdataid;
    }

    public void setRecognratios(float recognratios) {
        this.recognratios = recognratios;
    }

    public void setAipbver(String aipbver) {
        this.aipbver = aipbver;
    }

    public void setSshpsets(List<sshp> sshpsets) {
        this.sshpsets = sshpsets;
    }

    /** A profile's id and heart-print id, one entry of the statistics. */
    public static class sshp {
        private String ssid;
        private String hpdeepid;

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setHpdeepid(String hpdeepid) {
            this.hpdeepid = hpdeepid;
        }
    }
}
