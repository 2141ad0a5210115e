/*
 * Exception raised by the Dataset utilities. Its constructors pass their message and cause to the
 * base exception, and the cause-only form uses an empty message.
 */
package cn.com.cyrevel.framework.exception;

import cn.com.pzhsteel.PzhBaseException;

/**
 * Dataset工具类使用中发生的异常信息
 */
public class DatasetException extends PzhBaseException {

    public DatasetException() {
        super();
    }

    public DatasetException(String message) {
        super(message);
    }

    public DatasetException(Throwable cause) {
        super("", cause);
    }

    public DatasetException(String message, Throwable cause) {
        super(message, cause);
    }
}
