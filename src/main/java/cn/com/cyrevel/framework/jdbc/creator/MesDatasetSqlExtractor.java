/*
 * Turns a JDBC result set into a Dataset. Column labels become lower-camel property names, and
 * column types are mapped through DataTypeUtils from the SQL type name, precision and scale. Rows
 * are copied as Object arrays. When a Page is given, every row is still read from the result set,
 * but only the rows inside the page window are kept.
 */
package cn.com.cyrevel.framework.jdbc.creator;

import cn.com.pzhsteel.mes.jdbc.DataAccessException;
import cn.com.pzhsteel.mes.jdbc.ResultSetExtractor;
import cn.com.cyrevel.framework.datatype.DataTypeUtils;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MesDatasetSqlExtractor<T> implements ResultSetExtractor<T> {
    private static final int START_UPPERCASE = 0;
    private static final int START_LOWERCASE = 1;

    private Page page;

    public MesDatasetSqlExtractor(Page page) {
        this.page = page;
    }


    @Override
    public T extractData(ResultSet rs) throws SQLException, DataAccessException {
        ResultSetMetaData metaData = rs.getMetaData();
        // getColumnNames runs twice, and its array fills both the names and the following array
        // argument of the Dataset.
        return (T) new Dataset("SqlExecuteResult", getColumnNames(metaData), getColumnTypes(metaData), getColumnNames(metaData), getColumnValues(rs, page));
    }

    private String[] getColumnNames(ResultSetMetaData rsmd) throws SQLException {
        int columnNum = rsmd.getColumnCount();
        List<String> columnNames = new ArrayList<>();
        for (int index = 1; index <= columnNum; index++) {
            columnNames.add(getPropertyName(rsmd.getColumnLabel(index)));
        }
        return columnNames.toArray(new String[]{});
    }

    /**
     * Example: "ORDER_NO" splits into "order" and "no", which become "OrderNo" and then "orderNo".
     * A label without an underscore is wholly lowercased, so "OrderNo" becomes "orderno".
     */
    private String getPropertyName(String columnLabel) {
        StringBuilder sb = new StringBuilder();
        if (columnLabel.indexOf("_") >= 0) {
            // split drops trailing empty strings, so "A_" works. An empty segment from a leading
            // or doubled underscore reaches getJavaName, where charAt(0) throws
            // StringIndexOutOfBoundsException.
            String[] properties = columnLabel.split("_");
            for (String property : properties) {
                sb.append(this.getJavaName(property.toLowerCase(), START_UPPERCASE));
            }
            return this.getJavaName(sb.toString(), START_LOWERCASE);
        } else {
            return this.getJavaName(columnLabel.toLowerCase(), START_LOWERCASE);
        }
    }

    /**
     * Changes only the case of the first character; the rest is appended exactly as passed in.
     */
    private String getJavaName(String name, int mode) {
        StringBuilder sb = new StringBuilder();
        if (mode == START_UPPERCASE) {
            sb.append(name.toUpperCase().charAt(0));
        } else if (START_LOWERCASE == mode) {
            sb.append(name.toLowerCase().charAt(0));
        }
        sb.append(name.substring(1));
        return sb.toString();
    }

    private Class<?>[] getColumnTypes(ResultSetMetaData rsmd) throws SQLException {
        int columnNum = rsmd.getColumnCount();
        List<Class<?>> columnTypes = new ArrayList<>();
        for (int index = 1; index <= columnNum; index++) {
            columnTypes.add(DataTypeUtils.sqlToJavaType(rsmd.getColumnTypeName(index), rsmd.getPrecision(index), rsmd.getScale(index)));
        }
        return columnTypes.toArray(new Class<?>[]{});
    }

    private List<Object[]> getColumnValues(ResultSet rs, Page page) throws SQLException {
        List<Object[]> columnValueList = new ArrayList<>();
        // One buffer is reused for every row; toArray copies it into a fresh array before clear,
        // so the stored rows do not share storage.
        List<Object> columnValue = new ArrayList<>();
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();
        if (page == null) {
            while (rs.next()) {
                for (int index = 1; index <= columnCount; index++) {
                    columnValue.add(rs.getObject(index));
                }
                columnValueList.add(columnValue.toArray());
                columnValue.clear();
            }
        } else {
            // currentRow counts from 0 over every row read. For example, firstResult 20 and
            // maxResults 10 keep rows 20 to 29, while the loop still reads on to the end of the
            // result set.
            int currentRow = 0;
            while (rs.next()) {
                if (currentRow >= page.getFirstResult() && currentRow < page.getFirstResult() + page.getMaxResults()) {
                    for (int index = 1; index <= columnCount; index++) {
                        columnValue.add(rs.getObject(index));
                    }
                    columnValueList.add(columnValue.toArray());
                    columnValue.clear();
                }
                currentRow++;
            }
        }
        return columnValueList;
    }
}
