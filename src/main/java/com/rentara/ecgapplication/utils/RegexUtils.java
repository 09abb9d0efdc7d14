package com.rentara.ecgapplication.utils;

import java.util.regex.Pattern;

/**
 * Checks of account names: a mainland mobile number or an email address.
 */
public class RegexUtils {
    /**
     * Eleven digits, a 1 then 3 to 9, as 13812345678. Spaces, dashes and a +86 prefix fail.
     */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";
    private static final String REGEX_EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$";

    public static boolean isMobileExact(CharSequence input) {
        return input != null && Pattern.matches(REGEX_MOBILE_EXACT, input);
    }

    public static boolean isEmail(CharSequence input) {
        return input != null && Pattern.matches(REGEX_EMAIL, input);
    }
}
