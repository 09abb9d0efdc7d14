package com.rentara.ecgapplication.bean.http3.bean;

/** The device an ECG record was taken with, as sent in the record. */
public class DetectDevEntity {
    /**
     * There are no accessors, so these fields are read and written only by reflection, such as
     * JSON mapping.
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
}
