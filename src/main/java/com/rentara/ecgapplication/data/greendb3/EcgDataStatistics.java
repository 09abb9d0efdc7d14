/*
 * greenDAO entity holding one statistics JSON in data under a single unique text key; no
 * DataManager path maps to this table.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class EcgDataStatistics {
    /**
     * Null until insert, when greenDAO assigns it.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * UNIQUE, so the database rejects a plain insert of a second row with the same key.
     */
    @Unique
    private String useridssidtimestamp;
    private String data;

    public EcgDataStatistics(Long id, String useridssidtimestamp, String data) {
        this.id = id;
        this.useridssidtimestamp = useridssidtimestamp;
        this.data = data;
    }

    public EcgDataStatistics() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUseridssidtimestamp() {
        return this.useridssidtimestamp;
    }

    public void setUseridssidtimestamp(String useridssidtimestamp) {
        this.useridssidtimestamp = useridssidtimestamp;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
