package com.rentara.ecgapplication.i_joggle.joggle;

/**
 * Updates report data from result strings.
 */
public interface IReport {
    void updateMainReport(String result);

    void loadTestReport(String s);
}
