package com.rentara.ecgapplication.bean;

/** Holder of the status enums used by the app. */
public class AllStatusEnum {
    /** Whether an ECG record has been viewed: "10000" unread, "20000" read. */
    public enum EcgDataCheckedStatus {
        UNREAD("10000"),
        READ("20000");

        private final String viewstate;

        EcgDataCheckedStatus(String viewstate) {
            this.viewstate = viewstate;
        }

        public String getViewstate() {
            return viewstate;
        }

        public static EcgDataCheckedStatus getIsRead(String viewstate) {
            // Only an exact "10000" is UNREAD. Null, empty or any other value reads as READ.
            return UNREAD.viewstate.equals(viewstate) ? UNREAD : READ;
        }
    }
}
