/*
 * Extends commons-lang StringUtils, so all of its static helpers can be called through this class,
 * and adds three of its own.
 */
package cn.com.cyrevel.framework.utils;

import java.util.UUID;

/**
 * 字符串工具，在commons-lang的基础上增加分隔、字母数字判断和UUID
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
    /**
     * 按字面分隔符拆分，如"a,,b"按","拆为"a"、""、"b"
     */
    public static String[] delimitedListToStringArray(String str, String delimiter) {
        // The whole delimiter string is the separator, and empty tokens are kept.
        return splitByWholeSeparatorPreserveAllTokens(str, delimiter);
    }

    public static boolean isAlphaNumeric(String str) {
        // Follows commons-lang: null gives false and the empty string gives true.
        return isAlphanumeric(str);
    }

    public static String getUuid() {
        // With the dashes removed, the result is 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
