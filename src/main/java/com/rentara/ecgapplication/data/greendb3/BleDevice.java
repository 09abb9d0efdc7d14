/*
 * greenDAO entity for one bound Bluetooth device of a user, keeping the server row JSON whole in
 * data.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class BleDevice {
    /**
     * Null until the row is inserted, when greenDAO assigns the next row id.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * userid followed by devsn, e.g. "u1" and "SN9" give "u1SN9"; the UNIQUE constraint allows one
     * row per user and device.
     */
    @Unique
    private String useriddevsn;
    private String data;

    public BleDevice(Long id, String useriddevsn, String data) {
        this.id = id;
        this.useriddevsn = useriddevsn;
        this.data = data;
    }

    public BleDevice() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUseriddevsn() {
        return this.useriddevsn;
    }

    public void setUseriddevsn(String useriddevsn) {
        this.useriddevsn = useriddevsn;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
