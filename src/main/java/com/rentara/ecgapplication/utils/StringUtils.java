package com.rentara.ecgapplication.utils;

/**
 * String checks.
 */
public class StringUtils {

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String str) {
        // trim drops every character up to U+0020, so " \t\n" counts as empty.
        return str == null || str.trim().isEmpty();
    }
}
