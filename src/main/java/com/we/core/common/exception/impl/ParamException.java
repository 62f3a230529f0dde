/*
 * Unchecked exception for bad parameters, created through ExceptionUtil.pEx; the tests expect
 * argument validation and repeated submits to throw it.
 */
package com.we.core.common.exception.impl;

/**
 * 参数错误
 */
public class ParamException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParamException(String message) {
        super(message);
    }

    public ParamException(String message, Throwable cause) {
        super(message, cause);
    }
}
