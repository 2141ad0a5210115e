/*
 * Returns a new Properties in which each ${name} or ${name:default} in a value becomes the system
 * property of that name, or the default when the property is unset. The input object is left
 * unchanged.
 */
package com.cyrevel.common.utils;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用系统属性替换配置值中的${name}和${name:default}占位符
 */
public abstract class StringPropertyReplacer {
    /**
     * Group 1 is the name, which may not contain } or :. Group 2 is the optional default, which
     * may be empty, so "${a:}" becomes "" when a is unset.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}");

    /**
     * An unknown name without a default keeps its placeholder.
     */
    public static Properties replacePropertyValues(Properties properties) {
        Properties result = new Properties();
        // stringPropertyNames also includes keys from the input's defaults, and skips entries
        // whose key or value is not a String.
        for (String name : properties.stringPropertyNames()) {
            Matcher matcher = PLACEHOLDER.matcher(properties.getProperty(name));
            StringBuffer value = new StringBuffer();
            while (matcher.find()) {
                // With no default, group 2 is null, so an unset name yields null here.
                String replacement = System.getProperty(matcher.group(1), matcher.group(2));
                // quoteReplacement makes a $ or \ in the value literal instead of a group
                // reference.
                matcher.appendReplacement(value, Matcher.quoteReplacement(replacement == null ? matcher.group() : replacement));
            }
            matcher.appendTail(value);
            result.setProperty(name, value.toString());
        }
        return result;
    }
}
