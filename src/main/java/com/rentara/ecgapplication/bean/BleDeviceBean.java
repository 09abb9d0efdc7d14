/*
 * Holds one bound device as nine string fields with plain getters and setters and no logic of its
 * own. When the bean is serialised with Gson, its field names become the JSON keys, so renaming a
 * field changes what is stored or sent.
 */
package com.rentara.ecgapplication.bean;

/** A device bound to the account, as stored and sent to the server. */
public class BleDeviceBean {
    /**
     * This is the account that the device is bound to.
     */
    private String userid;
    private String devMacName;
    private String macaddr;
    private String devsn;
    private String devHdver;
    private String devtype;
    private String devmanuid;
    private String devmode;
    private String devfwver;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDevMacName() {
        return devMacName;
    }

    public void setDevMacName(String devMacName) {
        this.devMacName = devMacName;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public String getDevsn() {
        return devsn;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public String getDevHdver() {
        return devHdver;
    }

    public void setDevHdver(String devHdver) {
        this.devHdver = devHdver;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public String getDevmanuid() {
        return devmanuid;
    }

    public void setDevmanuid(String devmanuid) {
        this.devmanuid = devmanuid;
    }

    public String getDevmode() {
        return devmode;
    }

    public void setDevmode(String devmode) {
        this.devmode = devmode;
    }

    public String getDevfwver() {
        return devfwver;
    }

    public void setDevfwver(String devfwver) {
        this.devfwver = devfwver;
    }
}
