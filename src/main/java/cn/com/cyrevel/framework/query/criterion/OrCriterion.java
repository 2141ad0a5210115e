/*
 * Joins already-built criteria into one bracketed expression with or, such as "(o.a = :a or o.b is
 * null)". The parts keep their own parameters and values; the OrCriterion itself has name "or", an
 * empty property and a null value. The parts stay reachable through getCriterons.
 */
package cn.com.cyrevel.framework.query.criterion;

import cn.com.cyrevel.framework.query.QueryCriterion;

/**
 * 或条件：各子条件的表达式以or连接
 */
public class OrCriterion extends QueryCriterion {
    private final QueryCriterion[] criterons;

    public OrCriterion(QueryCriterion... criterons) {
        // join is static because it has to run before super; with no arguments the expression is
        // "()".
        super("or", "", null, join(criterons));
        this.criterons = criterons;
    }

    private static String join(QueryCriterion[] criterons) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < criterons.length; i++) {
            sb.append(i > 0 ? " or " : "").append(criterons[i].getExpre());
        }
        return sb.append(")").toString();
    }

    public QueryCriterion[] getCriterons() {
        return criterons;
    }
}
