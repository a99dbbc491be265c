package com.briritor.kernel.utils;

/**
 * The byte helpers of ByteUtils, under the name some callers use.
 */
public class ByteStringUtils extends ByteUtils {
}
