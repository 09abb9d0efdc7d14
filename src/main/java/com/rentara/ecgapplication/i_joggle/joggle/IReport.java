/*
 * Report operations: updateMainReport takes an ssid, loadTestReport an ecgdataid string.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

public interface IReport {
    void updateMainReport(String ssid);

    void loadTestReport(String ecgdataid);
}
