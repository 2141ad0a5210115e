// Stand-in for the base exception of a library that is not served: a coded or plain unchecked exception.
package cn.com.pzhsteel;

import java.util.Arrays;

public class PzhBaseException extends RuntimeException {
    public PzhBaseException() {
        super();
    }

    public PzhBaseException(String message) {
        super(message);
    }

    public PzhBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public PzhBaseException(int code) {
        this(code, null);
    }

    public PzhBaseException(int code, String[] params) {
        this(code, params, null);
    }

    /**
     * The message of a coded exception reads the code and its params, e.g. "1001005 [name]".
     */
    public PzhBaseException(int code, String[] params, Throwable cause) {
        super(code + (params == null ? "" : " " + Arrays.toString(params)), cause);
    }

    public static void throwPzhBaseException(String message) {
        throw new PzhBaseException(message);
    }

    public static void throwPzhBaseException(int code, String[] params) {
        throw new PzhBaseException(code, params);
    }
}
