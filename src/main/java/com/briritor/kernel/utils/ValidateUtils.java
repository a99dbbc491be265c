/*
 * Checks whether a string has the shape of an email address.
 */
package com.briritor.kernel.utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class ValidateUtils {
    /**
     * The last dot-separated label needs two or more letters, so an ending of one letter fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
