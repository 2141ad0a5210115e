/*
 * Holds shared constants: a date-time pattern, literal strings for null, empty and booleans,
 * separators, an encoding name, session attribute keys, the account-set code length, and usernames
 * and display names for the admin roles. It contains no logic.
 */
package cn.com.cyrevel.framework.common;

/**
 * All members are static final primitives or Strings, so Java inlines them into calling classes at
 * compile time, and a changed value takes effect only after those classes are recompiled.
 */
public class ToriConstant {

    /**
     * 日期时间格式，yyyy-MM-dd HH:mm:ss
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 字符串null
     */
    public static final String NULL = "null";

    /**
     * 字符串""
     */
    public static final String EMPTY = "";

    /**
     * 数字0
     */
    public static final int ZERO = 0;

    /**
     * 字符串","
     */
    public static final String SYMBOL_COMMA = ",";

    /**
     * 字符串";"
     */
    public static final String SYMBOL_SEMICOLON = ";";

    /**
     * 字符串"UTF-8"
     */
    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     * 字符串"admin"
     */
    public static final String ADMIN = "admin";

    /**
     * 字符串"_ADMIN"
     */
    public static final String SUFFIX_ADMIN = "_ADMIN";

    /**
     * 字符串"管理员"
     */
    public static final String ADMIN_CN = "管理员";

    /**
     * 字符串"_ALL"
     */
    public static final String SUFFIX_ALL = "_ALL";

    /**
     * 字符串"所有人"
     */
    public static final String ALL_CN = "所有人";

    /**
     * 空格
     */
    public static final String SPACE = " ";

    /**
     * boolean值字符串true
     */
    public static final String TRUE = "true";

    /**
     * boolean值字符串false
     */
    public static final String FALSE = "false";

    /**
     * 字符串dataset
     */
    public static final String DATASET = "dataset";

    /**
     * jsp后缀
     */
    public static final String JSP_SUFIX = ".jsp";

    /**
     * 保存在session中的登录用户的sessionId
     */
    public static final String SESSION_ID = "sessionId";

    /**
     * 字符串all
     */
    public static final String ALL = "all";

    /**
     * 保存在session中的accountId
     */
    public static final String ACCOUNT_ID = "accountId";

    /**
     * 创建帐套编码所采样的sequence
     */
    public static final String SEQUENCE = "sequence";

    /**
     * 帐套编码位数
     */
    public static final int ACCOUNT_SET_CODING_LENGTH = 2;

    /**
     * 帐套管理员的username
     */
    public static final String ACCOUNT_SET_ADMIN = "accountAdmin";

    /**
     * 帐套管理员的中文
     */
    public static final String ACCOUNT_SET_ADMIN_CN = "帐套管理员";

    /**
     * 超级用户的username
     */
    public static final String SUPER_ADMIN = "superAdmin";

    /**
     * 超级用户的中文
     */
    public static final String SUPER_ADMIN_CN = "超级管理员";
}
