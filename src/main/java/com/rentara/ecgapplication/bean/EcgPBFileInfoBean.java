/*
 * Describes the neural network file and its upgrade. Most fields are write-only through setters,
 * and only upgradepath and fileMD5 can be read back, so callers use this class to find the local
 * file and check its MD5.
 */
package com.rentara.ecgapplication.bean;

/** Information about the AI neural network file: version, local path, upgrade details and MD5. */
public class EcgPBFileInfoBean {
    private String version;
    private String upgradepath;
    private String upgradecont;
    /**
     * forceupgrade is a primitive and defaults to false.
     */
    private boolean forceupgrade;
    private String upgradeurl;
    /**
     * upgradetime is a long whose unit is set by whoever fills it.
     */
    private long upgradetime;
    private String fileMD5;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpgradepath() {
        return upgradepath;
    }

    public void setUpgradepath(String upgradepath) {
        this.upgradepath = upgradepath;
    }

    public void setUpgradecont(String upgradecont) {
        this.upgradecont = upgradecont;
    }

    public void setForceupgrade(boolean forceupgrade) {
        this.forceupgrade = forceupgrade;
    }

    public void setUpgradeurl(String upgradeurl) {
        this.upgradeurl = upgradeurl;
    }

    public void setUpgradetime(long upgradetime) {
        this.upgradetime = upgradetime;
    }

    public String getFileMD5() {
        return fileMD5;
    }
}
