/*
 * Checks DataTypeUtils' mapping between classes and short type names, its choice of Java class for
 * an SQL column type, and its string-to-value conversions, plus DBTypeEnum lookup by database
 * product name.
 */
package cn.com.cyrevel.framework.datatype;

import static cn.com.cyrevel.framework.datatype.DataTypeUtils.*;
import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.db.DBTypeEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class DataTypeUtilsTest {

    @Test
    public void typeNamesGoBothWays() {
        for (Class<?> type : new Class<?>[] { Integer.class, String.class, Date.class, Dataset.class, Map.class }) {
            // For each of these five classes the name maps back to the same class.
            assertEquals(type, toType(toName(type)));
        }
        assertEquals("int", toName(int.class));
        // ArrayList is written as "json", but "json" maps to no class, so that mapping only works
        // one way.
        assertEquals("json", toName(ArrayList.class));
        assertNull(toType("json"));
    }

    @Test
    public void sqlTypesNarrowNumbersOnly() {
        // Non-numeric types ignore precision and scale.
        assertEquals(String.class, sqlToJavaType("VARCHAR", 10, 0));
        assertEquals(Long.class, sqlToJavaType("BIGINT", 10, 0));
        assertEquals(Date.class, sqlToJavaType("DATETIME", 19, 0));
        // NUMBER is resolved by precision and scale: scale 2 gives Double; with scale 0, precision
        // 1 gives Boolean, 10 gives Integer and 19 gives Long.
        assertEquals(Integer.class, sqlToJavaType("NUMBER", 10, 0));
        assertEquals(Long.class, sqlToJavaType("NUMBER", 19, 0));
        assertEquals(Boolean.class, sqlToJavaType("NUMBER", 1, 0));
        assertEquals(Double.class, sqlToJavaType("NUMBER", 12, 2));
    }

    @Test
    public void stringsAndObjects() {
        // The sample date text parses and formats back to the same string.
        Date date = toObject("2000-01-31 08:05:00", Date.class);
        assertEquals("2000-01-31 08:05:00", DataTypeUtils.toString(date));
        // null formats as an empty string, while empty or null text converts to a null value.
        assertEquals("", DataTypeUtils.toString(null));
        assertEquals("5", DataTypeUtils.toString(5));
        assertNull(toObject("", Integer.class));
        assertNull(toObject(null, Date.class));
        assertEquals(Long.valueOf(7), toObject("7", Long.class));
    }

    @Test
    public void dbTypeByProductName() {
        // Lookup takes the product name in the form a driver reports, such as MySQL; an unknown
        // name such as db2 throws a RuntimeException.
        assertEquals(DBTypeEnum.MYSQL, DBTypeEnum.getDBTypeEnum("MySQL"));
        assertEquals("org.dbunit.ext.oracle.OracleDataTypeFactory",
                DBTypeEnum.getDBTypeEnum("Oracle").getDbunitDataTypeFactoryName());
        try {
            DBTypeEnum.getDBTypeEnum("db2");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
