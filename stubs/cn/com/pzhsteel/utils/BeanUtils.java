// Stand-in for the bean helper of a library that is not served: static property access on commons-beanutils.
package cn.com.pzhsteel.utils;

import java.beans.PropertyDescriptor;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;

public abstract class BeanUtils {
    /**
     * Copies every readable property of origin that target can write, except the excluded names.
     */
    public static void copyProperties(Object target, Object origin, String[] excluded) {
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(origin)) {
            String name = descriptor.getName();
            if (descriptor.getReadMethod() != null && PropertyUtils.isWriteable(target, name)
                    && !ArrayUtils.contains(excluded, name)) {
                try {
                    org.apache.commons.beanutils.BeanUtils.copyProperty(target, name, PropertyUtils.getProperty(origin, name));
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    public static void setProperty(Object bean, String name, Object value) {
        try {
            org.apache.commons.beanutils.BeanUtils.setProperty(bean, name, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The declared type at the end of a dotted path, walked through the classes so that null
     * relations on the way do not matter; null when a step is unknown.
     */
    public static Class<?> getPropertyType(Object bean, String name) {
        Class<?> type = bean.getClass();
        for (String step : name.split("\\.")) {
            Class<?> next = null;
            for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(type)) {
                next = descriptor.getName().equals(step) ? descriptor.getPropertyType() : next;
            }
            if ((type = next) == null) {
                return null;
            }
        }
        return type;
    }

    public static String getProperty(Object bean, String name) {
        try {
            return org.apache.commons.beanutils.BeanUtils.getProperty(bean, name);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
