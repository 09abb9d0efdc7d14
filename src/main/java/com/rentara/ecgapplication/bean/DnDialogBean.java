/*
 * Describes one doctor conversation. Gson fills the ids, view state and type from stored or
 * downloaded JSON. Only the name and the DoctorBean have setters, so the code sets just those two
 * after parsing. The bean is Serializable, so it can be passed whole between components.
 */
package com.rentara.ecgapplication.bean;

import java.io.Serializable;

/** A doctor conversation in the waiting list, with the doctor and the patient's name. */
public class DnDialogBean implements Serializable {
    /**
     * The fixed id lets serialised copies be read back after changes to the class, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String doctorid;
    private String ssid;
    private String viewstate;
    private String dialogtype;
    private String dialogname;
    private DoctorBean doctorBean;

    public String getDoctorid() {
        return doctorid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getViewstate() {
        return viewstate;
    }

    public String getDialogtype() {
        return dialogtype;
    }

    public String getDialogname() {
        return dialogname;
    }

    public DoctorBean getDoctorBean() {
        return doctorBean;
    }

    public void setDialogname(String dialogname) {
        this.dialogname = dialogname;
    }

    public void setDoctorBean(DoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }
}
