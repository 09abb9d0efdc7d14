/*
 * greenDAO entity for one profile row: the profile JSON sits in data, which SSprofileCreate parses
 * and which an upload sends in place of the row's columns.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class SSProfile {
    @Id(autoincrement = true)
    private Long id;
    /**
     * UNIQUE key used by queryOne, as in SSprofileCreate.
     */
    @Unique
    private String ssid;
    /**
     * Owner column: a filtered queryAll on profiles matches this userid.
     */
    private String userid;
    private String data;

    public SSProfile(Long id, String ssid, String userid, String data) {
        this.id = id;
        this.ssid = ssid;
        this.userid = userid;
        this.data = data;
    }

    public SSProfile() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
