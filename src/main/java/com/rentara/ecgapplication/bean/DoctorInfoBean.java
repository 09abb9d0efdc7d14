/*
 * Holds a doctor's details as read-only strings, filled only by deserialisation as the doctorinfo
 * part of a DoctorBean. Each field name must match its JSON key.
 */
package com.rentara.ecgapplication.bean;

import java.io.Serializable;

/** A doctor's details: photo, name, phone, hospital, title, department, speciality, resume. */
public class DoctorInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String photo;
    private String doctorname;
    private String phone;
    private String hospital;
    private String title;
    private String department;
    private String prfs;
    private String resume;

    public String getPhoto() {
        return photo;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public String getPhone() {
        return phone;
    }

    public String getHospital() {
        return hospital;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public String getPrfs() {
        return prfs;
    }

    public String getResume() {
        return resume;
    }
}
