package com.briritor.kernel.utils;

/**
 * The same conversions as DensityUtils, under the name some screens import.
 */
public class DensityUtils2 extends DensityUtils {
}
