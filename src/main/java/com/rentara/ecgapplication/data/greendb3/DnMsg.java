/*
 * greenDAO entity for one diagnosis message, linked to its dialog by the same doctorid + ssid key
 * that the dialog row uses; the message JSON is in data.
 */
package com.rentara.ecgapplication.data.greendb3;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class DnMsg {
    @Id(autoincrement = true)
    private Long id;
    /**
     * UNIQUE per message; DataManager's queryOne and deleteOne find messages by this value.
     */
    @Unique
    private String msgid;
    /**
     * Not unique here, since many messages share one dialog's key; the filtered queryAll for
     * messages matches on it.
     */
    private String doctoridssid;
    /**
     * The server's timestamp, kept as text.
     */
    private String timestamp;
    private String data;

    public DnMsg(Long id, String msgid, String doctoridssid, String timestamp, String data) {
        this.id = id;
        this.msgid = msgid;
        this.doctoridssid = doctoridssid;
        this.timestamp = timestamp;
        this.data = data;
    }

    public DnMsg() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgid() {
        return this.msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getDoctoridssid() {
        return this.doctoridssid;
    }

    public void setDoctoridssid(String doctoridssid) {
        this.doctoridssid = doctoridssid;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
