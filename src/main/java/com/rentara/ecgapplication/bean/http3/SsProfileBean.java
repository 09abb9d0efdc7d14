/*
 * Serializable profile value whose identity is its ssid alone: equals and hashCode ignore userid
 * and ssinfo, so two copies with different details still match in sets, maps and list lookups.
 */
package com.rentara.ecgapplication.bean.http3;

import com.rentara.ecgapplication.bean.http3.bean.SsinfoEntity;

import java.io.Serializable;

/** A profile (a person measured under the account): its ids and personal details. */
public class SsProfileBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ssid;
    private String userid;
    private SsinfoEntity ssinfo;

    public String getSsid() {
        return ssid;
    }

    public String getUserid() {
        return userid;
    }

    public SsinfoEntity getSsinfo() {
        return ssinfo;
    }

    public void setSsinfo(SsinfoEntity ssinfo) {
        this.ssinfo = ssinfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SsProfileBean)) {
            return false;
        }
        String other = ((SsProfileBean) o).ssid;
        // Two profiles that both have a null ssid count as equal.
        return ssid == null ? other == null : ssid.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null ssid hashes to 0, and equal ssids give equal hashes.
        return ssid == null ? 0 : ssid.hashCode();
    }
}
