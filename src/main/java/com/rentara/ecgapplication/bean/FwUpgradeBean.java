/*
 * Mutable holder for a device's firmware upgrade state; the device version can only be set, while
 * the other two fields can be both read and written.
 */
package com.rentara.ecgapplication.bean;

/** The stored firmware upgrade state: device version, last check time, upgrade due. */
public class FwUpgradeBean {
    private String deviceVersion;
    /**
     * Held as a long and kept apart from the boolean upgrade flag below, so the two must not be
     * confused despite the name.
     */
    private long fwIsUpgrade;
    private boolean upgrade;

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public long getFwIsUpgrade() {
        return fwIsUpgrade;
    }

    public void setFwIsUpgrade(long fwIsUpgrade) {
        this.fwIsUpgrade = fwIsUpgrade;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }
}
