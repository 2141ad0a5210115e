// Stand-in for cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementSetter: binds IN values and registers OUT parameters.
package cn.com.pzhsteel.mes.jdbc.creator;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * params and astrict are aligned by index; "<" marks an OUT parameter, typed from its value's class.
 */
public class MesCallableStatementSetter {
    private Object[] params;
    private List<String> astrict;

    public MesCallableStatementSetter(Object[] params, List<String> astrict) {
        this.params = params;
        this.astrict = astrict;
    }

    public void setValues(CallableStatement cs) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            if ("<".equals(astrict.get(i))) {
                cs.registerOutParameter(i + 1, getSqlType(params[i]));
            } else {
                cs.setObject(i + 1, params[i]);
            }
        }
    }

    private int getSqlType(Object value) {
        if (value instanceof Integer) {
            return Types.INTEGER;
        } else if (value instanceof Long) {
            return Types.BIGINT;
        } else if (value instanceof Double) {
            return Types.DOUBLE;
        } else if (value instanceof Float) {
            return Types.FLOAT;
        } else if (value instanceof Boolean) {
            return Types.BIT;
        } else if (value instanceof Date) {
            return Types.TIMESTAMP;
        } else if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        return Types.VARCHAR;
    }
}
