/*
 * Mutable holder that ties an alias to an entity name and to two arrays, fields for property names
 * and propValue for the values read for them. Index i of one array goes with index i of the other.
 */
package cn.com.cyrevel.framework.dataset;

/**
 * 别名与实体的对应关系，以及该实体取得的属性名和属性值
 */
public class ConvertMap {
    private String alias;
    private String entityName;
    /**
     * The setters store the arrays as given, and nothing checks that fields and propValue have the
     * same length.
     */
    private String[] fields;
    private Object[] propValue;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public Object[] getPropValue() {
        return propValue;
    }

    public void setPropValue(Object[] propValue) {
        this.propValue = propValue;
    }
}
