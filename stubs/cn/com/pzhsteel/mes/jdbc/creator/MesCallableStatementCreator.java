// Stand-in for cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementCreator: prepares a procedure call.
package cn.com.pzhsteel.mes.jdbc.creator;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class MesCallableStatementCreator {
    private String callString;

    public MesCallableStatementCreator(String callString) {
        this.callString = callString;
    }

    public CallableStatement createCallableStatement(Connection con) throws SQLException {
        return con.prepareCall(callString);
    }
}
