package com.briritor.kernel.utils;

/**
 * The same helpers as ScreenUtils, under the name some screens import.
 */
public class ScreenUtils2 extends ScreenUtils {
}
