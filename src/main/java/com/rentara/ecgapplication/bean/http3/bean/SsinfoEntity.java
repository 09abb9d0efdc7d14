/*
 * Serializable holder of a profile's personal details, each stored as a string, including
 * birthday, height and weight, so any parsing or units are left to callers. heartprintdeepid has a
 * getter but no setter in this class.
 */
package com.rentara.ecgapplication.bean.http3.bean;

import java.io.Serializable;

/** A profile's personal details: name, gender, heart-print id, birthday, height and weight. */
public class SsinfoEntity implements Serializable {
    /**
     * Needed because the Serializable SsProfileBean holds this object; serializing a profile whose
     * ssinfo were not Serializable would fail with NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    private String ssname;
    private String gender;
    private String heartprintdeepid;
    private String birthday;
    private String height;
    private String weight;

    public String getSsname() {
        return ssname;
    }

    public void setSsname(String ssname) {
        this.ssname = ssname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeartprintdeepid() {
        return heartprintdeepid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
