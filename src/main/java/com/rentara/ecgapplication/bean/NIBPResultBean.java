/*
 * Immutable value holder for one blood pressure result: the constructor fixes all three integers
 * and only getters follow, so a changed reading needs a new object.
 */
package com.rentara.ecgapplication.bean;

import java.io.Serializable;

/** The result of one blood pressure measurement: heart rate, systolic and diastolic pressure. */
public class NIBPResultBean implements Serializable {
    /**
     * A fixed serial version lets Java serialization read stored or transferred instances back as
     * long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int heartRate;
    private int systolic;
    private int diastolic;

    public NIBPResultBean(int heartRate, int systolic, int diastolic) {
        this.heartRate = heartRate;
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }
}
