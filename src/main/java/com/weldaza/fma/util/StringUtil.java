/*
 * isEmpty is true for null or a zero-length string; whitespace counts as content.
 */
package com.weldaza.fma.util;

public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
