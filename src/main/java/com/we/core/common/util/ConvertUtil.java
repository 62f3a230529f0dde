/*
 * Converts a Number with longValue, so 3.9 becomes 3, or converts trimmed text by parsing it; null
 * becomes "null" and parsing it throws NumberFormatException.
 */
package com.we.core.common.util;

/**
 * 类型转换工具
 */
public class ConvertUtil {

    public static long obj2long(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        return Long.parseLong(String.valueOf(obj).trim());
    }
}
