package com.rentara.ecgapplication.bean.status;

/** The mode the basic info screen opens in. */
public enum BasicType {
    /**
     * This is the only mode, so a switch over it has no other case.
     */
    Add
}
