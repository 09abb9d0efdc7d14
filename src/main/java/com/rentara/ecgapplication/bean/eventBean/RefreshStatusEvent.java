package com.rentara.ecgapplication.bean.eventBean;

/** Event telling whether a refresh of the ECG records succeeded. */
public class RefreshStatusEvent {
    /**
     * false means the refresh failed; the event carries no reason.
     */
    private boolean success;

    public RefreshStatusEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
