/*
 * Makes a resizable ArrayList by copying the fixed-size Arrays.asList view of the arguments;
 * calling it with no arguments gives an empty list.
 */
package com.we.core.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 集合工具
 */
public class CollectionUtil {

    /**
     * 由给定元素新建一个可修改的列表
     */
    @SafeVarargs
    public static <T> List<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }
}
