/*
 * Gives one emptiness test for null, text, arrays, collections and maps.
 */
package com.we.core.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 通用工具
 */
public class Util {

    /**
     * 是否为空: null、空字符串、空数组、空集合或空Map
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        // The check goes through reflection, so primitive arrays such as new int[0] count as empty
        // too; a number, a boolean or any other object is never empty, and " " is not empty
        // because its length is 1.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return false;
    }
}
