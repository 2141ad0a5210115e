/*
 * Mutable carrier of one condition: a criterion name, a property name and a value. Unlike
 * QueryCriterion, it holds no expression text.
 */
package cn.com.cyrevel.framework.utils;

/**
 * 查询条件：条件名称、属性名、条件值
 */
public class CriterionBean {
    private String criterionName;
    private String propName;
    private Object value;

    public String getCriterionName() {
        return criterionName;
    }

    public void setCriterionName(String criterionName) {
        this.criterionName = criterionName;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    /**
     * value is typed Object; BeanUtilsTest expects getRealPropValue(CriterionBean.class, "value",
     * 5) to return 5 unchanged.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
