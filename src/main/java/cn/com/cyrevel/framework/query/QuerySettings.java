/*
 * Collects everything needed to query one entity class: the selected fields, property aliases,
 * filter criteria, ordering and an optional page. Each filter method first rewrites its property
 * through the alias map, then appends a QueryCriterion whose expression already holds the JPQL
 * text against root alias o. Value comparisons also reserve a parameter name that is unique across
 * the instance, and the expression refers to it. Orders and criteria resolve aliases when they are
 * added, so an alias must be declared first; fields are the exception and are resolved on each
 * getFields call.
 */
package cn.com.cyrevel.framework.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询设置：实体类、查询字段、过滤条件、排序及分页，由JpaQueryBuilder生成JPQL（根别名固定为o）
 */
public class QuerySettings<T> {
    private final Class<T> entityClass;
    private Page page;
    /**
     * Fields are kept exactly as given; alias rewriting happens only in getFields.
     */
    private final List<String> fields = new ArrayList<String>();
    // 别名 -> 属性路径
    private final Map<String, String> aliases = new HashMap<String, String>();
    /**
     * LinkedHashSet keeps criteria in the order they were added. QueryCriterion does not override
     * equals, so two criteria with the same content are both kept.
     */
    private final Set<QueryCriterion> criterions = new LinkedHashSet<QueryCriterion>();
    private final List<OrderSetting> orderSettings = new ArrayList<OrderSetting>();
    // 已使用的参数名
    private final Set<String> paramNames = new HashSet<String>();

    /**
     * Instances come only from create.
     */
    private QuerySettings(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public static <T> QuerySettings<T> create(Class<T> entityClass) {
        return new QuerySettings<T>(entityClass);
    }

    /** JpaQueryBuilder的根别名固定为o，rootAlias不起作用 */
    public static <T> QuerySettings<T> create(Class<T> entityClass, String rootAlias) {
        return create(entityClass);
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setField(String field) {
        // A field added twice appears twice.
        fields.add(field);
    }

    /** 替换查询字段，null时不变 */
    public void setFields(String[] fields) {
        if (fields != null) {
            // Any non-null array, even an empty one, replaces the whole list.
            this.fields.clear();
            this.fields.addAll(Arrays.asList(fields));
        }
    }

    public List<String> getFields() {
        // A new list is built on each call, so an alias declared after setField still applies
        // here.
        List<String> result = new ArrayList<String>();
        for (String field : fields) {
            result.add(path(field));
        }
        return result;
    }

    /** 为属性路径指定别名，之后以"别名."开头的属性名按该路径解析 */
    public void alias(String propName, String aliasName) {
        // The map is keyed by alias, so declaring the same alias again replaces its path.
        aliases.put(aliasName, propName);
    }

    public void asc(String propName) {
        // The path is resolved now, so an alias declared later does not affect this order.
        orderSettings.add(new OrderSetting(path(propName), true));
    }

    public void desc(String propName) {
        orderSettings.add(new OrderSetting(path(propName), false));
    }

    public List<OrderSetting> getOrderSettings() {
        // The stored list itself is returned, so changes made by a caller change this query's
        // ordering.
        return orderSettings;
    }

    public Set<QueryCriterion> getCriterions() {
        return criterions;
    }

    public void eq(String propName, Object value) {
        compare("eq", propName, "=", value);
    }

    public void notEq(String propName, Object value) {
        compare("notEq", propName, "<>", value);
    }

    public void ge(String propName, Comparable<?> value) {
        compare("ge", propName, ">=", value);
    }

    public void gt(String propName, Comparable<?> value) {
        compare("gt", propName, ">", value);
    }

    public void le(String propName, Comparable<?> value) {
        compare("le", propName, "<=", value);
    }

    public void lt(String propName, Comparable<?> value) {
        compare("lt", propName, "<", value);
    }

    public void eqProp(String propName, String otherProp) {
        // Both sides are properties, so no parameter is reserved or bound.
        compareProp("eqProp", propName, "=", otherProp);
    }

    public void notEqProp(String propName, String otherProp) {
        compareProp("notEqProp", propName, "<>", otherProp);
    }

    public void geProp(String propName, String otherProp) {
        compareProp("geProp", propName, ">=", otherProp);
    }

    public void gtProp(String propName, String otherProp) {
        compareProp("gtProp", propName, ">", otherProp);
    }

    public void leProp(String propName, String otherProp) {
        compareProp("leProp", propName, "<=", otherProp);
    }

    public void ltProp(String propName, String otherProp) {
        compareProp("ltProp", propName, "<", otherProp);
    }

    /** 空集合时不匹配任何记录 */
    public void in(String propName, Collection<?> values) {
        // An empty collection gives the constant "1 = 0", which matches no row, instead of an
        // empty in ().
        inValues("in", propName, " in ", values, "1 = 0");
    }

    public void in(String propName, Object[] values) {
        // The array is wrapped as a fixed-size list view and passed on to the collection version.
        in(propName, Arrays.asList(values));
    }

    /** 空集合时不排除任何记录 */
    public void notIn(String propName, Collection<?> values) {
        // An empty collection gives "1 = 1", which leaves every row in.
        inValues("notIn", propName, " not in ", values, "1 = 1");
    }

    public void isNull(String propName) {
        test("null", propName, " is null");
    }

    public void notNull(String propName) {
        test("notNull", propName, " is not null");
    }

    public void isEmpty(String propName) {
        // JPQL is empty and is not empty apply to collection-valued properties.
        test("empty", propName, " is empty");
    }

    public void notEmpty(String propName) {
        test("notEmpty", propName, " is not empty");
    }

    public void sizeEq(String propName, int size) {
        // The size function is compared with a bound parameter, e.g. sizeGe("children", 2) gives
        // "size(o.children) >= :children".
        size("sizeEq", propName, "=", size);
    }

    public void sizeGe(String propName, int size) {
        size("sizeGe", propName, ">=", size);
    }

    public void sizeGt(String propName, int size) {
        size("sizeGt", propName, ">", size);
    }

    public void sizeLe(String propName, int size) {
        size("sizeLe", propName, "<=", size);
    }

    public void sizeLt(String propName, int size) {
        size("sizeLt", propName, "<", size);
    }

    public void sizeNotEq(String propName, int size) {
        size("sizeNotEq", propName, "<>", size);
    }

    /** 包含文本，绑定值为%text% */
    public void containsText(String propName, String text) {
        // The text is not escaped, so % or _ inside it keep their LIKE wildcard meaning.
        compare("like", propName, "like", "%" + text + "%");
    }

    /** 以文本开头，绑定值为text% */
    public void startsWithText(String propName, String text) {
        compare("startsWith", propName, "like", text + "%");
    }

    // 以别名开头的属性名换成对应的属性路径，如别名p对应parent时p.name为parent.name
    private String path(String propName) {
        // For example, with alias p mapped to parent, "p.name" has head "p" and becomes
        // "parent.name". "name" has no dot, so its head is the whole string and it is left
        // unchanged unless "name" is itself an alias. "p" alone becomes "parent".
        int dot = propName.indexOf('.');
        String head = dot < 0 ? propName : propName.substring(0, dot);
        String propPath = aliases.get(head);
        return propPath == null ? propName : propPath + propName.substring(head.length());
    }

    // 参数名为去掉"."的属性名，与JpaQueryBuilder绑定参数时一致；已被使用时属性名后加序号，如第二个price条件为price1
    private String paramProp(String prop) {
        String paramProp = prop;
        // Set.add returns false for a taken name. For example, a second criterion on parent.name
        // tries "parentname", fails, then takes "parent.name1", which is stored as "parentname1".
        for (int i = 1; !paramNames.add(paramProp.replace(".", "")); i++) {
            paramProp = prop + i;
        }
        return paramProp;
    }

    private void compare(String name, String propName, String op, Object value) {
        String prop = path(propName);
        String paramProp = paramProp(prop);
        // For example, eq("price", 5) stores "o.price = :price" with value 5. A second eq("price",
        // 6) stores "o.price = :price1".
        criterions.add(new QueryCriterion(name, paramProp, value,
                "o." + prop + " " + op + " :" + paramProp.replace(".", "")));
    }

    private void size(String name, String propName, String op, int size) {
        String prop = path(propName);
        String paramProp = paramProp(prop);
        criterions.add(new QueryCriterion(name, paramProp, size,
                "size(o." + prop + ") " + op + " :" + paramProp.replace(".", "")));
    }

    private void compareProp(String name, String propName, String op, String otherProp) {
        String prop = path(propName);
        // The stored value is otherProp exactly as given, while the expression uses its
        // alias-resolved path.
        criterions.add(new QueryCriterion(name, prop, otherProp, "o." + prop + " " + op + " o." + path(otherProp)));
    }

    private void test(String name, String propName, String test) {
        String prop = path(propName);
        // These tests bind nothing, so the value is null, and the expression reads, for example,
        // "o.name is null".
        criterions.add(new QueryCriterion(name, prop, null, "o." + prop + test));
    }

    // 值直接写入表达式：数字和布尔值不加引号，其余加单引号并将'转义为''
    private void inValues(String name, String propName, String op, Collection<?> values, String whenEmpty) {
        String prop = path(propName);
        StringBuilder sb = new StringBuilder();
        // Values are written into the text, not bound. For example, in("code", ["a", "o'b", 3])
        // gives "o.code in ('a','o''b',3)".
        for (Object value : values) {
            sb.append(sb.length() > 0 ? "," : "");
            if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                sb.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
            }
        }
        // The original collection is kept as the criterion value, and the empty case falls back to
        // whenEmpty.
        criterions.add(new QueryCriterion(name, prop, values,
                values.isEmpty() ? whenEmpty : "o." + prop + op + "(" + sb + ")"));
    }
}
