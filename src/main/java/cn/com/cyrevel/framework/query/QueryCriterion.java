/*
 * Immutable record of one filter: a name tag, a property or parameter name, the value to bind and
 * the finished JPQL fragment, written against root alias o. For value comparisons built by
 * QuerySettings, the fragment refers to the parameter as :name with the dots removed.
 */
package cn.com.cyrevel.framework.query;

/**
 * 查询条件：条件名、属性名、属性值及JPQL表达式（根别名为o）
 */
public class QueryCriterion {
    private final String criterionName;
    private final String propName;
    private final Object propValue;
    private final String expre;

    public QueryCriterion(String criterionName, String propName, Object propValue, String expre) {
        this.criterionName = criterionName;
        this.propName = propName;
        this.propValue = propValue;
        this.expre = expre;
    }

    public String getCriterionName() {
        return criterionName;
    }

    public String getPropName() {
        return propName;
    }

    public Object getPropValue() {
        return propValue;
    }

    public String getExpre() {
        return expre;
    }
}
