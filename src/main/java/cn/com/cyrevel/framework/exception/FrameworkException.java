/*
 * General framework exception. Its numeric constructors add BASE_CODE to the caller's code, so
 * code 12 becomes 2001012. This keeps its codes apart from AssertException's range, which starts
 * at 1001000. The message and cause constructors pass their arguments through unchanged.
 */
package cn.com.cyrevel.framework.exception;

import cn.com.pzhsteel.PzhBaseException;

/**
 * 框架中发生的异常信息
 */
public class FrameworkException extends PzhBaseException {
    private static final int BASE_CODE = 2001000;

    public FrameworkException() {
        super();
    }

    public FrameworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(int code) {
        super(FrameworkException.BASE_CODE + code);
    }

    public FrameworkException(int code, String[] params) {
        super(FrameworkException.BASE_CODE + code, params);
    }

    public FrameworkException(int code, String[] params, Throwable t) {
        super(FrameworkException.BASE_CODE + code, params, t);
    }

}
