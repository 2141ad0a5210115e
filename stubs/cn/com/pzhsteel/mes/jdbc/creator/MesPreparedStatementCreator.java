// Stand-in for cn.com.pzhsteel.mes.jdbc.creator.MesPreparedStatementCreator: prepares a statement from SQL text.
package cn.com.pzhsteel.mes.jdbc.creator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MesPreparedStatementCreator {
    private String sql;

    public MesPreparedStatementCreator(String sql) {
        this.sql = sql;
    }

    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        return con.prepareStatement(sql);
    }
}
