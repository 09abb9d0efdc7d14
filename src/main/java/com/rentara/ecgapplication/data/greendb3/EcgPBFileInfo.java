/*
 * greenDAO entity storing one JSON text per row with only an autoincrement id; no column is
 * unique, so equal data can be stored twice.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class EcgPBFileInfo {
    /**
     * Null until insert, when greenDAO assigns it.
     */
    @Id(autoincrement = true)
    private Long id;
    private String data;

    public EcgPBFileInfo(Long id, String data) {
        this.id = id;
        this.data = data;
    }

    public EcgPBFileInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
