/*
 * Exception for failed assertions. Its numeric constructors shift the caller's code up by
 * BASE_CODE, so AssertException(5) reaches the base exception as code 1001005. The message and
 * cause constructors pass their arguments through unchanged.
 */
package cn.com.cyrevel.framework.exception;

import cn.com.pzhsteel.PzhBaseException;

public class AssertException extends PzhBaseException {
    private static final int BASE_CODE = 1001000;

    public AssertException() {
        super();
    }

    public AssertException(String message,Throwable cause){
        super(message,cause);
    }

    public AssertException(String message) {
        super(message);
    }

    public AssertException(int code) {
        super(AssertException.BASE_CODE + code);
    }

    public AssertException(int code, String[] params) {
        super(AssertException.BASE_CODE + code, params);
    }

    public AssertException(int code, String[] params, Throwable t) {
        super(AssertException.BASE_CODE + code, params, t);
    }
}
