/*
 * Reflection helper built on JavaBeans introspection and Commons BeanUtils. Static methods report
 * property names and types for a class. An instance wraps one object and, at construction, caches
 * its readable property types and all property names except "class". It reads values through
 * PropertyUtilsBean and writes them through setPropValue, which converts dates, unpacks Datasets
 * and delegates the remaining values. The copy methods build wrappers for origin and target, read
 * values from the origin and write each one into the target.
 */
package cn.com.cyrevel.framework.dataset;

import cn.com.cyrevel.framework.datatype.DataTypeUtils;
import cn.com.pzhsteel.utils.DateTimeUtils;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.exception.BeanUtilsException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.lang.StringUtils;

public class BeanUtils {

    /**
     * Name of the property that every bean exposes through Object.getClass; all the listings below
     * drop it.
     */
    private static final String CLAZZ_PROP = "class";

    private Object object;

    private Class<?> objectClass;

    /**
     * Keys are readable properties only, so a write-only property appears in propNames but has no
     * type here.
     */
    private Map<String, Class<?>> propTypes;

    /**
     * Includes write-only properties; containsProperty checks this list.
     */
    private List<String> propNames;

    private PropertyUtilsBean propertyUtilsBean;

    /**
     * @param object
     */
    public BeanUtils(Object object) {
        // object must be non-null, because getClass is called on it. The class is introspected
        // twice, once for types and once for names.
        propertyUtilsBean = new PropertyUtilsBean();
        this.object = object;
        this.objectClass = object.getClass();
        this.propTypes = getPropTypes(objectClass);
        this.propNames = getPropNames(objectClass);
    }

    /**
     * <pre>
     * 功能描述：在静态的方法中返回指定类的Class对象.
     * 适用条件：
     * 使用示例：Class&lt;? > c = BeanUtils.getClass("java.util.List");
     * 注意事项：
     * </pre>
     *
     * @param objectName 需要获得字节码对象的类的名称
     * @return 返回包含独立的字节码文件中的 Class 对象.
     * @exception 抛出RuntimeException,一旦找不到要装载的类.
     */
    public static Class<?> getClass(String objectName) {
        // A null or empty class name yields String.class rather than an error.
        if (StringUtils.isEmpty(objectName)) {
            return String.class;
        }
        try {
            return Class.forName(objectName);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException("类" + objectName + "不存在");
        }
    }

    /**
     * <pre>
     * 功能描述：获取指定类的属性类型.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param beanClass 类的类型
     * @return 指定类的属性类型，
     */
    public static Map<String, Class<?>> getPropTypes(Class<?> beanClass) {
        Map<String, Class<?>> results = new HashMap<String, Class<?>>();

        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo(beanClass);
        }
        catch (IntrospectionException e) {
            throw new RuntimeException("类型" + beanClass + "不存在。", e);
        }

        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < propertyDescriptors.length; i++) {
            // Skipping properties with no getter makes the map's key set exactly the readable
            // properties.
            if (propertyDescriptors[i].getReadMethod() == null) {
                continue;
            }

            PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
            String propName = propertyDescriptor.getName();
            if (propName.equals(CLAZZ_PROP)) {
                continue;
            }

            //获取对象的类型
            Class<?> propType = propertyDescriptor.getPropertyType();
            results.put(propName, propType);
        }
        return results;
    }

    /**
     * <pre>
     * 功能描述：获取指定类的指定属性的属性类型.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param objectClass 类的类型
     * @param propName
     * @return
     */
    public static Class<?> getPropType(Class<?> objectClass, String propName) {
        // Introspects on every call. It returns null for an unknown or write-only property.
        return getPropTypes(objectClass).get(propName);
    }

    /**
     * <pre>
     * 功能描述：获取指定类的属性名称.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param objectClass
     * @return
     */
    public static List<String> getPropNames(Class<?> objectClass) {
        List<String> results = new ArrayList<String>();
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo(objectClass);
        }
        catch (IntrospectionException e) {
            throw new RuntimeException("类型" + objectClass + "不存在。", e);
        }

        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < propertyDescriptors.length; i++) {
            String propName = propertyDescriptors[i].getName();
            if (propName.equals(CLAZZ_PROP)) {
                continue;
            }
            results.add(propName);
        }
        return results;
    }

    /**
     * <pre>
     * 功能描述：返回一个Bean的基本类型属性的属性名称.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param objectClass
     * @return
     */
    public static String[] getPropNamesOfSimpleType(Class<?> objectClass) {
        Map<String, Class<?>> propTypes = getPropTypes(objectClass);
        List<String> results = new ArrayList<String>();
        // Iterates a HashMap, so the order of the returned names is unspecified.
        for (String propName : propTypes.keySet()) {
            Class<?> propType = propTypes.get(propName);

            // 原生类型，Number子类，字符的封装类，布尔的封装类，字符串，日期
            if (propType.isPrimitive() || propType.isEnum() || Number.class.isAssignableFrom(propType)
                    || Character.class.isAssignableFrom(propType) || Boolean.class.isAssignableFrom(propType)
                    || String.class.isAssignableFrom(propType) || Date.class.isAssignableFrom(propType)) {
                results.add(propName);
            }
        }

        return results.toArray(new String[0]);
    }

    /**
     * <pre>
     * 功能描述：获取指定类型指定属性的真实值.
     * 适用条件：当真实值是字符串时，需要转换成对应类型
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param objectClass
     * @param propName
     * @param propValue
     * @return
     */
    public static Object getRealPropValue(Class<?> objectClass, String propName, Object propValue) {
        Class<?> propType = getPropType(objectClass, propName);
        // A value for a Date property must be a String, or the cast fails. propName must be a
        // readable property, or propType is null.
        if (Date.class.equals(propType)) {
            return DateTimeUtils.parseDate((String) propValue);
        }
        return ConvertUtils.convert(propValue, propType);
    }

    /**
     * 带包含标记的属性复制，只复制指定的属性
     *
     * @param target 目标对象
     * @param origin 原始对象
     * @param designateProps 指定的属性
     */
    public static void copyContainProperties(Object target, Object origin, String[] designateProps) {
        // origin <==> bo
        // target <==> vo
        BeanUtils originObject = new BeanUtils(origin);
        BeanUtils targetObject = new BeanUtils(target);
        // Every designated name must exist on the target, or setPropValue throws
        // IllegalArgumentException. A name the origin lacks is logged and copied as null.
        for (String columnName : designateProps) {
            targetObject.setPropValue(columnName, originObject.getPropValue(columnName));
        }
    }

    /**
     * 按照指定的属性名称一对一的复制指定属性值
     *
     * @param target 目标对象
     * @param origin 原始对象
     * @param targetProperties 目标对象的属性名称
     * @param originProperties 原始对象的属性名称
     */
    public static void copyPropertiesByColumn(Object target, Object origin, String[] targetProperties,
            String[] originProperties) {
        // origin <==> bo
        // target <==> vo
        BeanUtils originObject = new BeanUtils(origin);
        BeanUtils targetObject = new BeanUtils(target);
        // The loop is driven by originProperties, so targetProperties must be at least as long,
        // with entries paired by index.
        for (int index = 0; index < originProperties.length; index++) {
            targetObject.setPropValue(targetProperties[index], originObject.getPropValue(originProperties[index]));
        }
    }

    /**
     * 带排除标记的属性复制，指定的属性将不被复制
     *
     * @param target 目标对象
     * @param origin 原始对象
     * @param designateProps 指定的属性
     */
    public static void copyPropertiesExceptionProp(Object target, Object origin, String[] designateProps) {
        cn.com.pzhsteel.utils.BeanUtils.copyProperties(target, origin, designateProps);
    }

    /**
     * Copies only the origin properties that the target can both read and write, converting each
     * value to the target's type when needed. For example, origin String "12" into a target
     * Integer property goes through getRealPropValue and becomes Integer 12.
     */
    public static void copyPropertiesByRealValue(Object target, Object origin) {
        Map<String, Object> originValues = new BeanUtils(origin).getPropValues();
        Map<String, Class<?>> targetTypes = getPropTypes(target.getClass());
        for (String propName : originValues.keySet()) {
            Class<?> propType = targetTypes.get(propName);
            if (propType == null || !PropertyUtils.isWriteable(target, propName)) {
                continue;
            }
            Object propValue = originValues.get(propName);
            try {
                // A value that already has the target's type is copied as it is, and so is null
                // unless the target is primitive (converted to its default).
                PropertyUtils.setProperty(target, propName, propValue == null && !propType.isPrimitive() || propType.isInstance(propValue) ? propValue
                        : getRealPropValue(target.getClass(), propName, propValue));
            }
            catch (Exception e) {
                // Conversion or setter failures abort the copy as an unchecked exception, leaving
                // the properties already copied in place.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Every readable origin property must also exist on the target, or setPropValue throws
     * IllegalArgumentException part way through the copy.
     */
    public static void copyPropValues(Object target, Object origin) {
        BeanUtils originBean = new BeanUtils(origin);
        BeanUtils targetBean = new BeanUtils(target);
        targetBean.setPropValues(originBean.getPropValues(), false);
    }

    /**
     * 去除id复制属性
     *
     * @param target
     * @param origin
     */
    public static void copyPropertiesExcludeId(Object target, Object origin) {
        // The name "id" is passed as the exclusion list.
        cn.com.pzhsteel.utils.BeanUtils.copyProperties(target, origin, new String[] { "id" });
    }

    /**
     * <pre>
     * 功能描述：对象复制，
     * 适用条件：防止map中的是一个对象，而不是Object[]对象，在从数据库取出查询字段的时候，某些字段的值是不能直接给bean赋值的.
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param object
     * @return
     */
    public static Object copy(Object object) {
        // The class needs an accessible no-argument constructor. Values then pass through
        // setPropValue, so Date and Dataset properties are converted just as in copyPropValues.
        Class<?> objectClass = object.getClass();
        try {
            Object result = objectClass.newInstance();
            BeanUtils originBean = new BeanUtils(object);
            BeanUtils targetBean = new BeanUtils(result);
            targetBean.setPropValues(originBean.getPropValues(), false);
            return result;
        }
        catch (InstantiationException e) {
            e.printStackTrace();
            throw new BeanUtilsException("初始化失败！无法创建" + objectClass + "类的实例");
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new BeanUtilsException("初始化失败！无法创建" + objectClass + "类的实例");
        }
    }

    /**
     * <pre>
     * 功能描述：根据属性和属性对应的属性值创建一个属性对象.
     * 适用条件：如果一个类没有无参构造函数，该方法不适用。
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param objectClass
     * @param propNames
     * @param propValues
     * @param excludeId
     * @return
     */
    @SuppressWarnings("unused")
    public static Object createBeanFromProps(Class<?> objectClass, String[] propNames, Object[] propValues,
            boolean excludeId) {
        Object object = null;
        try {
            // Any construction failure, not only a missing constructor, is reported with the same
            // message.
            object = objectClass.newInstance();
        }
        catch (Exception e) {
            throw new RuntimeException("该类没有定义无参构造函数！");
        }
        BeanUtils objectUtils = new BeanUtils(object);
        List<String> propNamesOfObject = objectUtils.getPropNames();
        for (int i = 0; i < propNames.length; i++) {
            String propName = propNames[i];
            // Names the class does not have are skipped silently here, unlike setPropValue, which
            // throws. propValues is read by the same index, so it must be at least as long as
            // propNames.
            if (propNamesOfObject.contains(propName)) {
                objectUtils.setPropValue(propName, propValues[i]);
            }
        }
        return object;
    }

    /**
     * <pre>
     * 功能描述：获取指定类的多个属性的属性类型数组.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param objectClass 类的类名
     * @param propNames 属性名称数据
     * @return Class数组
     */
    public static Class<?>[] getPropTypes(Class<?> objectClass, String[] propNames) {
        Class<?>[] results = new Class[propNames.length];
        Map<String, Class<?>> propTypes = getPropTypes(objectClass);
        for (int i = 0; i < propNames.length; i++) {
            // 判断是否是对象
            if (propNames[i].indexOf(".") > 0) {
                results[i] = String.class;
            }
            else {
                results[i] = propTypes.get(propNames[i]);
            }
        }
        return results;
    }

    /**
     * <pre>
     * 功能描述：获取类的所有属性名称.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @return
     */
    public List<String> getPropNames() {
        // Returns the cached list itself, so changing it changes what containsProperty accepts.
        return propNames;
    }

    /**
     * <pre>
     * 功能描述：获取指定类的属性类型.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @return 指定类的属性类型，
     */
    public Map<String, Class<?>> getPropTypes() {
        return propTypes;
    }

    /**
     * <pre>
     * 功能描述：获取指定类对应指定属性名称的属性类型.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param propName 指定的属性名称
     * @return 属性类型
     */
    public Class<?> getPropType(String propName) {
        return propTypes.get(propName);
    }

    /**
     * 根据属性名称获取属性类型
     *
     * @param propNames 属性名称
     * @return 属性名称对应的属性类型
     */
    public Class<?>[] getPropTypes(String[] propNames) {
        Class<?>[] results = new Class[propNames.length];
        Map<String, Class<?>> propTypes = getPropTypes();
        for (int i = 0; i < propNames.length; i++) {
            results[i] = propTypes.get(propNames[i]);
        }

        return results;
    }

    public Map<String, Object> getPropValues() {
        Map<?, ?> props = null;
        try {
            // describe yields each readable property and its value, including "class", which the
            // loop below drops.
            props = propertyUtilsBean.describe(object);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        Map<String, Object> results = new HashMap<String, Object>();
        for (Object key : props.keySet()) {
            if (key.equals(CLAZZ_PROP)) {
                continue;
            }
            results.put(key.toString(), props.get(key));
        }
        return results;
    }

    /**
     * 获取所有基本类型的属性对应的字符串值；
     *
     * @return Object
     */
    public Map<String, String> getPropStringValues() {
        Map<String, String> results = new HashMap<String, String>();
        // Only readable properties have a type, so write-only ones are left out.
        for (String propName : getPropTypes().keySet()) {
            Class<?> propType = getPropType(propName);
            // 原生类型，Number子类，字符的封装类，布尔的封装类，字符串，日期
            if (propType.isPrimitive() || propType.isEnum() || Number.class.isAssignableFrom(propType)
                    || Character.class.isAssignableFrom(propType) || Boolean.class.isAssignableFrom(propType)
                    || String.class.isAssignableFrom(propType) || Date.class.isAssignableFrom(propType)) {
                results.put(propName, getStringValue(propName));
            }
        }

        return results;
    }

    /**
     * 通过属性名称获取指定bean属性的值；
     *
     * @param propName 属性名称
     * @return Object
     */
    public Object getPropValue(String propName) {
        try {
            // Failures are logged and null is returned, so a null result may mean either a null
            // value or an unreadable property.
            return propertyUtilsBean.getProperty(object, propName);
        }
        catch (IllegalAccessException e) {
            LogUtils.getSingleton().error("属性" + propName + "不可访问");
        }
        catch (InvocationTargetException e) {
            LogUtils.getSingleton().error("属性" + propName + "不存在");
        }
        catch (NoSuchMethodException e) {
            if ("value".equals(propName)) {
                System.out.println();
            }
            LogUtils.getSingleton().error("属性" + propName + "值设置方法不存在");
        }
        return null;
    }

    public Object[] getPropValues(String[] propNames) {
        Object[] results = new Object[propNames.length];
        for (int i = 0; i < propNames.length; i++) {
            results[i] = getPropValue(propNames[i]);
        }

        return results;
    }

    /**
     * 以字符串类型返回 bean 属性的值.
     * <p>
     * 如果 bean 属性为String类型, 则直接返回即可. 如果你想得到其他数据类型, 则只需要给这个方法传递一个别的 bean 属性名称即可.
     * </p>
     * <p>
     * 如果 bean 属性是 Date 类型，那么最终返回的格式为yyyy-MM-dd HH:mm:ss
     * </p>
     *
     * @param propName bean 属性的名称
     * @return String 字符串, 如果返回null表示无法访问.
     */
    public String getStringValue(String propName) {
        String result = null;

        // propName must be readable: for an unknown or write-only name propType is null and
        // isAssignableFrom throws NullPointerException.
        Class<?> propType = getPropType(propName);

        Object propValue = getPropValue(propName);
        if (Date.class.isAssignableFrom(propType)) {
            if (propValue == null) {
                result = null;
            }
            else {
                // Same pattern as ToriConstant.DATE_TIME_FORMAT. A new formatter is made per call,
                // so no formatter is shared between threads.
                result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(propValue);
            }
        }
        else {
            // Non-date values, including null, are turned into text by the registered ConvertUtils
            // String converter.
            result = (String) ConvertUtils.convert(propValue, String.class);
        }

        return result;
    }

    /**
     * 对Bean的某属性设置值，并保持和数据库的查询字段的值的类型对应
     *
     * @param propName 属性名称
     * @param propValue 属性值
     */
    public void setPropValue(String propName, Object propValue) {
        // The membership test uses propNames, so write-only properties pass. An unknown name
        // throws and is not caught, unlike failures inside the try, which are only logged.
        if (!containsProperty(propName)) {
            throw new IllegalArgumentException("属性" + propName + "不存在");
        }
        Class<?> propType = getPropType(propName);
        try {
            // 如果设置时间为空，则置为null，否则后续的时间处理会报错
            if (propValue == null || propValue.equals("")) {
                PropertyUtils.setProperty(object, propName, null);
                return;
            }

            if (Date.class.isAssignableFrom(propType)) {
                PropertyUtils.setProperty(object, propName, DataTypeUtils.toObject(propValue, Date.class));
            }
            else if (propValue instanceof Dataset) {
                // The row count picks the value: 0 or less sets null, exactly 1 sets the single
                // bean from toBean, and more than 1 sets the result of toBeans.
                int rowCount = ((Dataset) propValue).getRowCount();
                if (rowCount <= 0) {
                    PropertyUtils.setProperty(object, propName, null);
                }
                else if (rowCount == 1) {
                    PropertyUtils.setProperty(object, propName, ((Dataset) propValue).toBean());
                }
                else if (rowCount > 1) {
                    PropertyUtils.setProperty(object, propName, ((Dataset) propValue).toBeans());
                }
            }
            else {
                cn.com.pzhsteel.utils.BeanUtils.setProperty(object, propName, propValue);
            }
        }
        catch (Exception e) {
            // Errors are logged and not rethrown, so on failure the property keeps its previous
            // value and the caller is not told.
            LogUtils.getSingleton().error(e);
        }
    }

    /**
     * <pre>
     * 功能描述：判断bean中是否包含该属性.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param propName
     * @return
     */
    private boolean containsProperty(String propName) {
        return propNames.contains(propName);
    }

    /**
     * 把属性名称对应的值转换成真实值
     *
     * @param propName
     * @param propValue
     * @return
     */
    public Object toRealValue(String propName, Object propValue) {
        // Converts by round trip through the wrapped object, which keeps the converted value as a
        // side effect.
        setPropValue(propName, propValue);
        return getPropValue(propName);
    }

    /**
     * <pre>
     * 功能描述：使用字典为bean批量赋值.
     * 适用条件：
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param values 属性名称和属性值
     * @param excludeId 是否排除id属性
     */
    public void setPropValues(Map<String, ? extends Object> values, boolean excludeId) {
        // Applied in map iteration order. The "id" check ignores case, so "ID" and "Id" are
        // skipped too.
        for (String propName : values.keySet()) {
            if (excludeId && propName.equalsIgnoreCase("id")) {
                continue;
            }
            setPropValue(propName, values.get(propName));
        }
    }

    /**
     * <pre>
     * 功能描述：使用属性名称数组和对应的属性值数组为bean属性赋值.
     * 适用条件：属性和属性值的一一对应.
     * 使用示例：
     * 注意事项：
     * </pre>
     *
     * @param propNames 属性名称
     * @param propValues 属性值
     * @param excludeId 是否排除id属性
     */
    public void setPropValues(String[] propNames, Object[] propValues, boolean excludeId) {
        // The arrays are paired by index, so their lengths must match, and the check runs before
        // any property is set.
        if (propNames.length != propValues.length) {
            throw new IllegalArgumentException("属性数量和值数量不匹配！");
        }
        for (int i = 0; i < propNames.length; i++) {
            if (excludeId && propNames[i].equalsIgnoreCase("id")) {
                continue;
            }
            setPropValue(propNames[i], propValues[i]);
        }
    }

}
