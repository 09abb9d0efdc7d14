/*
 * greenDAO entity for one doctor, keyed by doctorid, with the server row JSON in data.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class Doctor {
    @Id(autoincrement = true)
    private Long id;
    /**
     * UNIQUE key used by queryOne; the doctor table has no owner column, so a filtered queryAll
     * returns every doctor.
     */
    @Unique
    private String doctorid;
    private String data;

    public Doctor(Long id, String doctorid, String data) {
        this.id = id;
        this.doctorid = doctorid;
        this.data = data;
    }

    public Doctor() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDoctorid() {
        return this.doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
