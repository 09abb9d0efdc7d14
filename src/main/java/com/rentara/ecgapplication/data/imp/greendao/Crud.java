package com.rentara.ecgapplication.data.imp.greendao;

/**
 * What a change to a local table did.
 */
public enum Crud {
    /**
     * Insert comes from addOne; Update comes from updateOne and updateWhere.
     */
    Insert, Update
}
