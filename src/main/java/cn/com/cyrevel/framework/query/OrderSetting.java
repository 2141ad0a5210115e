/*
 * Immutable sort entry that prints as an ORDER BY item, so new OrderSetting("o.name", false)
 * prints "o.name desc".
 */
package cn.com.cyrevel.framework.query;

/**
 * 排序设置，toString()为"属性 asc"或"属性 desc"
 */
public class OrderSetting {
    private final String propName;
    private final boolean ascending;

    public OrderSetting(String propName, boolean ascending) {
        this.propName = propName;
        this.ascending = ascending;
    }

    @Override
    public String toString() {
        return propName + (ascending ? " asc" : " desc");
    }
}
