/*
 * Unchecked exception thrown when waiting for a value another caller is loading takes too long.
 */
package com.we.core.common.exception.impl;

/**
 * 等待缓存超时
 */
public class TimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TimeoutException(String message) {
        super(message);
    }
}
