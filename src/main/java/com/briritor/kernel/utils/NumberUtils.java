/*
 * Rounds half up through a BigDecimal built from the value's shortest decimal text. For example,
 * 2.675 to two places gives 2.68, not the 2.67 its exact binary value would give.
 */
package com.briritor.kernel.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of decimals, half up.
 */
public class NumberUtils {

    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatDecimal(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String format(float value, int scale) {
        // Float.toString keeps 0.1f as "0.1" instead of its wider double digits.
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
