/*
 * Turns the output parameters of a stored-procedure call into a one-row Dataset. The parsed
 * statement's marker list, its parameter names and the bound argument array are all read with the
 * same index. Each position marked "<" becomes one column: it is named after its parameter, typed
 * by the class of its bound argument, and valued by reading that parameter back from the
 * statement.
 */
package cn.com.cyrevel.framework.jdbc.creator;

import cn.com.pzhsteel.mes.jdbc.CallableStatementExtractor;
import cn.com.pzhsteel.mes.jdbc.DataAccessException;
import cn.com.pzhsteel.mes.jdbc.ParsedSql;
import cn.com.cyrevel.framework.dataset.Dataset;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MesDatasetProcExtractor<T> implements CallableStatementExtractor<T> {
    private Object[] params;
    private ParsedSql parsedSql;

    public MesDatasetProcExtractor(Object[] params, ParsedSql parsedSql) {
        this.params = params;
        this.parsedSql = parsedSql;
    }

    @Override
    public T extractData(CallableStatement cs) throws SQLException, DataAccessException {
        int parameterPosition;
        List<String> astrict = parsedSql.getAstrict();
        List<String> columnNames = new ArrayList<>();
        List<Class<?>> columnType = new ArrayList<>();
        List<Object> columnValues = new ArrayList<>();

        // Index i in the marker list matches name i, argument i and JDBC parameter i + 1, since
        // JDBC positions start at 1. For example, if only the second marker is "<" and the names
        // are [id, result], the Dataset gets one column, result, read from parameter 2.
        for (int index = 0; index < astrict.size(); index++) {
            if (astrict.get(index).equals("<")) {
                columnNames.add(getColumnNames()[index]);
                columnType.add(getColumnTypes()[index]);
                parameterPosition = index + 1;
                columnValues.add(getValue(cs, parameterPosition, params[index]));
            }
        }
        List<Object[]> mulColumnValues = new ArrayList<>();
        mulColumnValues.add(columnValues.toArray());
        // The same names array fills both the name argument and the following array argument. The
        // single row holds the output values in marker order.
        return (T) new Dataset("procedureExecuteResult", columnNames.toArray(new String[]{}), columnType.toArray(new Class<?>[]{}), columnNames.toArray(new String[]{}), mulColumnValues);
    }

    private String[] getColumnNames() {
        return parsedSql.getParameterNames().toArray(new String[]{});
    }

    /**
     * Built from every bound argument, not only the outputs, so each argument must be non-null or
     * getClass throws NullPointerException.
     */
    private Class<?>[] getColumnTypes() {
        Class[] classArray = new Class[params.length];
        for (int index = 0; index < params.length; index++) {
            classArray[index] = params[index].getClass();
        }
        return classArray;
    }

    private Object getValue(CallableStatement cs, int parameterPosition, Object argValue) throws SQLException {
        // The getter is chosen by the runtime class of the bound argument: a String reads a
        // string, an Integer an int, and a java.util.Date a Timestamp. The test is
        // argClass.isAssignableFrom(X), which holds only when the argument's class is X or a
        // supertype of it. A java.sql.Timestamp argument therefore falls through to getString.
        if (argValue.getClass().isAssignableFrom(String.class)) {
            return cs.getString(parameterPosition);
        } else if (argValue.getClass().isAssignableFrom(int.class) || argValue.getClass().isAssignableFrom(Integer.class)) {
            return cs.getInt(parameterPosition);
        } else if (argValue.getClass().isAssignableFrom(Long.class) || argValue.getClass().isAssignableFrom(long.class)) {
            return cs.getLong(parameterPosition);
        } else if (argValue.getClass().isAssignableFrom(Double.class) || argValue.getClass().isAssignableFrom(double.class)) {
            return cs.getDouble(parameterPosition);
        } else if (argValue.getClass().isAssignableFrom(float.class) || argValue.getClass().isAssignableFrom(Float.class)) {
            return cs.getFloat(parameterPosition);
        } else if (argValue.getClass().isAssignableFrom(Date.class)) {
            return cs.getTimestamp(parameterPosition);
        } else if (argValue.getClass().isAssignableFrom(boolean.class) || argValue.getClass().isAssignableFrom(Boolean.class)) {
            return cs.getBoolean(parameterPosition);
        }
        return cs.getString(parameterPosition);
    }
}
