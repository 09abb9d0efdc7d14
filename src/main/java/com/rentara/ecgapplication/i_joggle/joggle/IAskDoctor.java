/*
 * Refresh operations; updateMainAskDoctor takes a result string, the other three take nothing.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

public interface IAskDoctor {
    void updateMainAskDoctor(String result);

    void updatePublicDoctorList();

    void updateDnDialogList();

    void updateSSDoctorList();
}
