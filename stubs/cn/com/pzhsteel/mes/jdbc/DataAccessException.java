// Stand-in for cn.com.pzhsteel.mes.jdbc.DataAccessException: the unchecked exception that wraps JDBC failures.
package cn.com.pzhsteel.mes.jdbc;

public class DataAccessException extends RuntimeException {
    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
