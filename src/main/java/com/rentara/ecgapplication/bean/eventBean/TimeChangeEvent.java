package com.rentara.ecgapplication.bean.eventBean;

/** Event carrying a new test duration in seconds. */
public class TimeChangeEvent {
    /**
     * A duration in seconds despite the name, not a point in time.
     */
    private int timeStamp;

    public TimeChangeEvent(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTimeStamp() {
        return timeStamp;
    }
}
