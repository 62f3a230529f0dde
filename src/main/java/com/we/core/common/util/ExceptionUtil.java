/*
 * Creates the two exception types for callers to throw and throws a parameter error for an empty
 * value. Messages go through String.format only when format arguments are supplied.
 */
package com.we.core.common.util;

import com.we.core.common.exception.impl.BusinessException;
import com.we.core.common.exception.impl.ParamException;

/**
 * 异常工具: pEx 参数错误, bEx 业务错误
 */
public class ExceptionUtil {

    public static ParamException pEx(String msg, Object... args) {
        return new ParamException(format(msg, args));
    }

    /**
     * When the second argument is a Throwable, Java picks this overload over the varargs one, so
     * msg is kept as the message without formatting.
     */
    public static ParamException pEx(String msg, Throwable cause) {
        return new ParamException(msg, cause);
    }

    public static BusinessException bEx(String msg, Object... args) {
        return new BusinessException(format(msg, args));
    }

    public static BusinessException bEx(String msg, Throwable cause) {
        return new BusinessException(msg, cause);
    }

    /**
     * 为空时抛出参数错误
     */
    public static void checkEmpty(Object obj, String msg, Object... args) {
        if (Util.isEmpty(obj)) {
            throw pEx(msg, args);
        }
    }

    /**
     * With no arguments msg is returned as it is, so a literal % in it is not read as a format
     * code.
     */
    private static String format(String msg, Object... args) {
        return Util.isEmpty(args) ? msg : String.format(msg, args);
    }
}
