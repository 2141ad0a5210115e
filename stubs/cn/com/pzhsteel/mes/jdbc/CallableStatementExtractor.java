// Stand-in for cn.com.pzhsteel.mes.jdbc.CallableStatementExtractor: reads the result of an executed callable statement.
package cn.com.pzhsteel.mes.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

public interface CallableStatementExtractor<T> {
    T extractData(CallableStatement cs) throws SQLException, DataAccessException;
}
