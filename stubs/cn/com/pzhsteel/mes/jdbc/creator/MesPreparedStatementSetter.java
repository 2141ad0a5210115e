// Stand-in for cn.com.pzhsteel.mes.jdbc.creator.MesPreparedStatementSetter: binds values to the ? placeholders in order.
package cn.com.pzhsteel.mes.jdbc.creator;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MesPreparedStatementSetter {
    private Object[] params;

    public MesPreparedStatementSetter(Object[] params) {
        this.params = params;
    }

    public void setValues(PreparedStatement ps) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
