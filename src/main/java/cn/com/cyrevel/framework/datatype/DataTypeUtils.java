/*
 * Maps short type names, Java classes and SQL column type names onto each other, and converts
 * values to and from text. Three static maps are filled once during class initialization and only
 * read afterwards. nameToType turns a name into a class, typeToName turns a primitive or boxed
 * class back into that same name, and sqlToJavaType picks a Java class for a column type.
 * sqlToJavaType() narrows NUMBER columns by precision and scale. toString() and toObject() handle
 * nulls, dates and empty input themselves and pass every other value to commons-beanutils
 * ConvertUtils.
 */
package cn.com.cyrevel.framework.datatype;

import cn.com.pzhsteel.utils.DateTimeUtils;
import cn.com.cyrevel.framework.dataset.Dataset;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;

public class DataTypeUtils {

    /**
     * Scale that, together with DOUBLE_TYPE_PRECISION, makes sqlToJavaType() read a NUMBER column
     * as Double.
     */
    private static final int DOUBLE_TYPE_SCALE = -127;

    private static final int ZERO_SCALE = 0;

    private static final int BOOLEAN_TYPE_PRECISION = 1;

    private static final int INT_TYPE_PRECISION = 10;

    private static final int LONG_TYPE_PRECISION = 19;

    private static final int DOUBLE_TYPE_PRECISION = 126;

    /**
     * Names of primitive kinds map to boxed classes, so toType("int") gives Integer.class; "void"
     * is the one entry that maps to a primitive class.
     */
    private static Map<String, Class<?>> nameToType = new HashMap<String, Class<?>>();

    /**
     * Keyed by exact class, with primitive and boxed forms sharing one name, so toName(int.class)
     * and toName(Integer.class) both give "int".
     */
    private static Map<Class<?>, String> typeToName = null;

    /**
     * Keys are upper-case column type names matched exactly; NUMBER starts as BigDecimal and is
     * narrowed in sqlToJavaType().
     */
    private static Map<String, Class<?>> sqlToJavaType = null;

    static {
        nameToType.put("bool", Boolean.class);
        nameToType.put("byte[]", Byte[].class);
        nameToType.put("int", Integer.class);
        nameToType.put("short", Short.class);
        nameToType.put("long", Long.class);
        nameToType.put("double", Double.class);
        nameToType.put("string", String.class);
        nameToType.put("number", Number.class);
        nameToType.put("float", Float.class);
        nameToType.put("char", Character.class);
        nameToType.put("date", Date.class);
        nameToType.put("set", Set.class);
        nameToType.put("list", List.class);
        nameToType.put("collection", Collection.class);
        nameToType.put("class", Class.class);
        nameToType.put("map", Map.class);
        nameToType.put("void", void.class);
        nameToType.put("dataset", Dataset.class);
        nameToType.put("object", Object.class);
    }

    static {
        typeToName = new HashMap<Class<?>, String>();
        typeToName.put(boolean.class, "bool");
        typeToName.put(Boolean.class, "bool");
        typeToName.put(byte[].class, "byte[]");
        typeToName.put(Byte[].class, "byte[]");
        typeToName.put(int.class, "int");
        typeToName.put(Integer.class, "int");
        typeToName.put(short.class, "short");
        typeToName.put(Short.class, "short");
        typeToName.put(long.class, "long");
        typeToName.put(Long.class, "long");
        typeToName.put(double.class, "double");
        typeToName.put(Double.class, "double");
        typeToName.put(Number.class, "number");
        typeToName.put(float.class, "float");
        typeToName.put(Float.class, "float");
        typeToName.put(char.class, "char");
        typeToName.put(Character.class, "char");
        typeToName.put(String.class, "string");
        typeToName.put(Date.class, "date");
        typeToName.put(Set.class, "set");
        typeToName.put(List.class, "list");
        typeToName.put(Collection.class, "collection");
        typeToName.put(Class.class, "class");
        typeToName.put(Map.class, "map");
        typeToName.put(void.class, "void");
        typeToName.put(Dataset.class, "dataset");
        typeToName.put(Object.class, "object");
    }

    static {
        sqlToJavaType = new HashMap<String, Class<?>>();
        sqlToJavaType.put("VARCHAR2", String.class);
        sqlToJavaType.put("CLOB", String.class);
        sqlToJavaType.put("BLOB", Byte[].class);
        sqlToJavaType.put("NUMBER", BigDecimal.class);
        sqlToJavaType.put("TIMESTAMP", Date.class);
        sqlToJavaType.put("CHAR", String.class);
        sqlToJavaType.put("VARCHAR", String.class);
        sqlToJavaType.put("BIT", String.class);

        sqlToJavaType.put("INT", Integer.class);
        sqlToJavaType.put("BIGINT", Long.class);
        sqlToJavaType.put("DOUBLE", Double.class);
        sqlToJavaType.put("FLOAT", Double.class);
        sqlToJavaType.put("LONGBLOB", Byte[].class);
        sqlToJavaType.put("DATETIME", Date.class);
    }

    /**
     * Exact, case-sensitive lookup; a name not in nameToType, such as "json", yields null.
     */
    public static Class<?> toType(String typeName) {
        return nameToType.get(typeName);
    }

    /**
     * Only a column whose mapped class is BigDecimal is narrowed; INT, DATETIME and the rest
     * return their mapped class, and precision and scale are ignored for them.
     */
    public static Class<?> sqlToJavaType(String columnTypeName, int precision, int scale) {
        Class<?> javaType = sqlToJavaType.get(columnTypeName);
        // Among the mapped classes only BigDecimal is assignable from BigDecimal, so this branch
        // runs for NUMBER columns alone.
        if (javaType.isAssignableFrom(BigDecimal.class)) {
            // Worked cases: NUMBER(10,0) gives Integer, NUMBER(19,0) gives Long, precision 126
            // with scale -127 gives Double, and NUMBER(1,0) gives Boolean.
            if ((precision == INT_TYPE_PRECISION) && (scale == ZERO_SCALE)) {
                javaType = Integer.class;
            } else if ((precision == LONG_TYPE_PRECISION) && (scale == ZERO_SCALE)) {
                javaType = Long.class;
            } else if ((precision == DOUBLE_TYPE_PRECISION)
                    && (scale == DOUBLE_TYPE_SCALE)) {
                javaType = Double.class;
            } else if ((precision == BOOLEAN_TYPE_PRECISION) && (scale == ZERO_SCALE)) {
                javaType = Boolean.class;
            } else {
                // Every other shape, whether integral like NUMBER(5,0) or decimal like
                // NUMBER(12,2), falls back to Double.
                javaType = Double.class;
            }
        }
        return javaType;
    }

    /**
     * Lookup is by exact class, so subclasses and implementations get no name:
     * toName(ArrayList.class) and toName(BigDecimal.class) both return "json" even though List is
     * mapped, and toType() cannot turn "json" back into a class.
     */
    public static String toName(Class<?> type) {
        String name = typeToName.get(type);
        if ((name == null) || (name.equals(""))) {
            name = "json";
        }
        return name;
    }

    /**
     * Null becomes the empty string, and a Date is written with a fixed pattern to the second,
     * which drops milliseconds.
     */
    public static String toString(Object data) {
        if (data == null) {
            return "";
        }
        if (data instanceof Date) {
            return DateTimeUtils.format((Date) data, "yyyy-MM-dd HH:mm:ss");
        }
        return ConvertUtils.convert(data);
    }

    /**
     * The counterpart of toString(). A String bound for Date or a Date subclass is parsed by
     * DateTimeUtils.parseDate, and any other value goes to ConvertUtils. Short and String are not
     * in the empty-input list, so an empty string bound for either of them is passed on to
     * ConvertUtils.
     */
    public static <T> T toObject(Object data, Class<T> targetClass) {
        // empty input for numeric, boolean or date targets yields null
        if (((data == null) || data.equals(""))
                && (targetClass.equals(Integer.class) || targetClass.equals(Long.class)
                        || targetClass.equals(Float.class) || targetClass.equals(Double.class)
                        || targetClass.equals(Boolean.class) || targetClass
                            .equals(Date.class))) {
            return null;
        }
        if (Date.class.isAssignableFrom(targetClass) && (data instanceof String)) {
            return (T) DateTimeUtils.parseDate((String) data);
        }
        return (T) ConvertUtils.convert(data, targetClass);
    }

}
