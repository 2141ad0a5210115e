// Stand-in for cn.com.pzhsteel.mes.jdbc.ResultSetExtractor: turns a whole result set into one value.
package cn.com.pzhsteel.mes.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetExtractor<T> {
    T extractData(ResultSet rs) throws SQLException, DataAccessException;
}
