// Stand-in for cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementCallback: executes a call and returns true.
package cn.com.pzhsteel.mes.jdbc.creator;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class MesCallableStatementCallback<T> {
    public T doInCallableStatement(CallableStatement cs) throws SQLException {
        cs.execute();
        return (T) Boolean.TRUE;
    }
}
