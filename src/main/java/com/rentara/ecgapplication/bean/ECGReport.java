/*
 * Collects one ECG test's analysis as strings through setters only. The class offers no getters,
 * so the values are read by whatever serialises it. Each setter stores its value unchanged,
 * without parsing or checking units. A field that is never set stays null.
 */
package com.rentara.ecgapplication.bean;

/** The analysis values of one ECG test, filled in as the SDK reports them. */
public class ECGReport {
    /**
     * This is the path of the data file the analysis came from, kept as given.
     */
    private String filePath;
    /**
     * duration and the rates below are stored as the reporting code formats them, so any units are
     * part of the string.
     */
    private String duration;
    private String heartRate;
    private String RRInterval;
    private String breatheRate;
    private String mood;
    private String SNS;
    private String PNS;
    private String pressure;
    private String harmony;
    private String heartAge;
    private String HRV;
    private String prematureBeat;
    private String averageHR;
    private String maxHeartRate;
    private String minHeartRate;
    /**
     * The last four fields are yes/no findings that are still held as strings, so their exact
     * wording is set by the caller.
     */
    private String atrialFibrillation;
    private String bradycardia;
    private String tachycardia;
    private String arrhythmia;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public void setRRInterval(String RRInterval) {
        this.RRInterval = RRInterval;
    }

    public void setBreatheRate(String breatheRate) {
        this.breatheRate = breatheRate;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setSNS(String SNS) {
        this.SNS = SNS;
    }

    public void setPNS(String PNS) {
        this.PNS = PNS;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setHarmony(String harmony) {
        this.harmony = harmony;
    }

    public void setHeartAge(String heartAge) {
        this.heartAge = heartAge;
    }

    public void setHRV(String HRV) {
        this.HRV = HRV;
    }

    public void setPrematureBeat(String prematureBeat) {
        this.prematureBeat = prematureBeat;
    }

    public void setAverageHR(String averageHR) {
        this.averageHR = averageHR;
    }

    public void setMaxHeartRate(String maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMinHeartRate(String minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public void setAtrialFibrillation(String atrialFibrillation) {
        this.atrialFibrillation = atrialFibrillation;
    }

    public void setBradycardia(String bradycardia) {
        this.bradycardia = bradycardia;
    }

    public void setTachycardia(String tachycardia) {
        this.tachycardia = tachycardia;
    }

    public void setArrhythmia(String arrhythmia) {
        this.arrhythmia = arrhythmia;
    }
}
