/*
 * Exception raised by the bean utilities. Each constructor hands its message and cause straight to
 * the base exception, and a cause-only exception gets an empty message.
 */
package cn.com.cyrevel.framework.exception;

import cn.com.pzhsteel.PzhBaseException;

/**
 * BeanUtils工具类使用中发生的异常信息
 */
public class BeanUtilsException extends PzhBaseException {
    public BeanUtilsException() {
        super();
    }

    public BeanUtilsException(String message) {
        super(message);
    }

    public BeanUtilsException(Throwable cause) {
        super("", cause);
    }

    public BeanUtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}
