package com.rentara.ecgapplication.data.imp.greendao;

/**
 * The local tables, as named in change messages.
 */
public enum DaoType {
    /**
     * EcgSsProfile names the SSProfile table; the other values match their entity names.
     */
    EcgSsProfile, Doctor, DoctorPatient, DnDialog, DnMsg, EcgData, EcgPBFileInfo, SSNibpData, BleDevice
}
