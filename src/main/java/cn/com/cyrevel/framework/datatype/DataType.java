/*
 * Three fixed class sets that decide how Dataset treats a property type. PRIMITIVE_DATA_TYPES
 * covers the primitives, their wrappers, String, BigDecimal and Date, while the other two sets
 * hold only the collection and map interfaces. Lookups go through HashSet equality on the Class,
 * so a subtype such as ArrayList or java.sql.Timestamp is not a member.
 */
package cn.com.cyrevel.framework.datatype;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dataset支持的数据类型
 */
public abstract class DataType {
    /**
     * 可直接作为Dataset列的类型
     */
    public static final Set<Class<?>> PRIMITIVE_DATA_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class, char.class, Character.class,
            int.class, Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class,
            String.class, BigDecimal.class, Date.class));

    public static final Set<Class<?>> COLLECTION_DATA_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            Collection.class, List.class, Set.class));

    public static final Set<Class<?>> MAP_DATA_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(Map.class));
}
