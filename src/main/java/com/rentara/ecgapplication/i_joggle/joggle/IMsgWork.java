/*
 * Message operations, both keyed by a doctor ID and an ssid.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

public interface IMsgWork {
    void addPullMsg(String doctorID, String ssid);

    void doLoadMsg(String doctorID, String ssid);
}
