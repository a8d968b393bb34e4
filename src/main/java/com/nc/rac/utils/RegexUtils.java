package com.nc.rac.utils;

/**
 * Input checks.
 */
public class RegexUtils {
    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNumber(String text) {
        return text != null && text.trim().matches("1\\d{10}");
    }
}
