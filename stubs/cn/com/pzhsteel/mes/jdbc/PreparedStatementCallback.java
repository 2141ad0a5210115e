// Stand-in for cn.com.pzhsteel.mes.jdbc.PreparedStatementCallback: works on a prepared statement the template opened.
package cn.com.pzhsteel.mes.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCallback<T> {
    T doInPreparedStatement(PreparedStatement ps) throws SQLException;
}
