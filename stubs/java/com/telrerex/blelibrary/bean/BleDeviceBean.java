// Stand-in for the telrerex blelibrary (not served): the device information that an ECG patch
// reports after it connects.
package com.telrerex.blelibrary.bean;

/**
 * Five plain string fields with getters and setters; each is null until set.
 */
public class BleDeviceBean {
    private String devfwver;
    private String devmode;
    private String devmanuid;
    private String devtype;
    private String devHdver;

    public String getDevfwver() {
        return devfwver;
    }

    public void setDevfwver(String devfwver) {
        this.devfwver = devfwver;
    }

    public String getDevmode() {
        return devmode;
    }

    public void setDevmode(String devmode) {
        this.devmode = devmode;
    }

    public String getDevmanuid() {
        return devmanuid;
    }

    public void setDevmanuid(String devmanuid) {
        this.devmanuid = devmanuid;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public String getDevHdver() {
        return devHdver;
    }

    public void setDevHdver(String devHdver) {
        this.devHdver = devHdver;
    }
}
