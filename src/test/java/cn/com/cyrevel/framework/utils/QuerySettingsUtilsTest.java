/*
 * Covers two ways of reading a query dataset. fromDataset turns it into QuerySettings for a single
 * entity, with criterion expressions and named parameters. getWhereSqlFromQueryDataset renders
 * criteria over the aliased entities in TYPES straight into an HQL where clause, with values
 * inlined. TYPES, ds and criterions are package-visible statics so that MultiEntityUtilsTest can
 * reuse them. The where-clause test covers quote escaping, refused property paths, dropped
 * criteria, and date and size formatting.
 */
package cn.com.cyrevel.framework.utils;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.domain.Item;
import cn.com.cyrevel.framework.domain.Node;
import cn.com.cyrevel.framework.query.QueryCriterion;
import cn.com.cyrevel.framework.query.QuerySettings;
import cn.com.pzhsteel.mes.domain.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QuerySettingsUtilsTest {
    /**
     * A LinkedHashMap iterates in insertion order, t and then n.
     */
    static final Map<String, Class<? extends Entity>> TYPES = new LinkedHashMap<String, Class<? extends Entity>>();
    static {
        TYPES.put("t", Item.class);
        TYPES.put("n", Node.class);
    }

    /**
     * Cells are cut into rows as long as the number of comma-separated names, so ds("a,b", 1, 2,
     * 3, 4) gives rows [1, 2] and [3, 4]. A count that is not a multiple makes copyOfRange pad the
     * last row with nulls.
     */
    static Dataset ds(String names, Object... cells) {
        String[] props = names.split(",");
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < cells.length; i += props.length) {
            rows.add(Arrays.copyOfRange(cells, i, i + props.length));
        }
        return new Dataset(props, null, null, rows);
    }

    static Dataset criterions(Object... cells) {
        // Every call gets the field list t_name, n_name, id and a nested criterions dataset. With
        // no cells, that nested dataset has no rows.
        return ds("fields,criterions", Arrays.asList("t_name", "n_name", "id"), ds("criterionName,propName,value", cells));
    }

    @Test
    public void settingsFromQueryDataset() {
        Dataset criterions = ds("criterionName,propName,value", "eq", "p.name", "x", "in", "id",
                Arrays.asList("a'b", 2), "like", "name", "n", "null", "created", null, "sizeGt", "children", 1,
                "geProp", "sequence", "p.sequence", "ge", "sequence", Arrays.asList(3), "between", "sequence", 1);
        Dataset orders = ds("propName,ascending", "sequence", false, "p.name", true);
        QuerySettings<Node> settings = QuerySettingsUtils.fromDataset(Node.class,
                ds("firstResult,maxResults,fields,aliases,criterions,orderSettings", 10, 5,
                        Arrays.asList("name", "p.name"), Collections.singletonMap("parent", "p"), criterions, orders));
        assertEquals("[10, 5]", Arrays.asList(settings.getPage().getFirstResult(), settings.getPage().getMaxResults()).toString());
        assertEquals(Arrays.asList("name", "parent.name"), settings.getFields());
        StringBuilder sb = new StringBuilder();
        for (QueryCriterion c : settings.getCriterions()) {
            sb.append(c.getCriterionName()).append('|').append(c.getPropName()).append('|').append(c.getPropValue())
                    .append('|').append(c.getExpre()).append('\n');
        }
        // Because p is an alias for parent, p.name becomes parent.name and o.parent.name in the
        // expression. In-list values are inlined with single quotes doubled, like wraps the value
        // in %, and geProp compares against the other path instead of a parameter.
        assertEquals("eq|parent.name|x|o.parent.name = :parentname\n" + "in|id|[a'b, 2]|o.id in ('a''b',2)\n"
                + "like|name|%n%|o.name like :name\n" + "null|created|null|o.created is null\n"
                + "sizeGt|children|1|size(o.children) > :children\n"
                + "geProp|sequence|p.sequence|o.sequence >= o.parent.sequence\n", sb.toString());
        // The ge criterion with a list value and the between criterion with a single value produce
        // no criterion, so only six lines appear.
        assertEquals("[sequence desc, parent.name asc]", settings.getOrderSettings().toString());

        // Zero for both firstResult and maxResults gives no page at all, and a null dataset gives
        // an empty criterion list.
        settings = QuerySettingsUtils.fromDataset(Node.class, ds("firstResult,maxResults", 0, 0));
        assertNull(settings.getPage());
        assertTrue(QuerySettingsUtils.fromDataset(Node.class, null).getCriterions().isEmpty());
    }

    @Test
    public void whereClauseQuotesValuesAndRefusesBadPaths() {
        Dataset query = criterions("eq", "t_name", "O'Neil", "ge", "t_amount", 5, "eq", "u_name", 5, "in", "t_amount",
                Arrays.asList(1, 2), "startsWith", "t_name", "a'", "notNull", "t_id", null, "eq", "t_name",
                Arrays.asList(), "leProp", "n_sequence", "t.amount", "eq", "n_parent.sequence", 2);
        // Strings are quoted with inner quotes doubled and numbers stay bare. The value 5 on alias
        // u, which is absent from TYPES, is still rendered, quoted as text. notNull leaves a
        // double space, eq with an empty list is dropped, and a dotted path such as
        // n_parent.sequence keeps its dot.
        assertEquals("t.name='O''Neil' and t.amount>=5 and u.name='5' and t.amount in (1,2) and t.name like 'a''%' and "
                + "t.id is not null  and n.sequence<=t.amount and n.parent.sequence=2 ",
                QuerySettingsUtils.getWhereSqlFromQueryDataset(query, TYPES));
        // Each case must throw IllegalArgumentException: trailing SQL in the path, an empty path
        // segment, an alias starting with a digit, and a prop comparison whose other path carries
        // SQL.
        for (String[] bad : new String[][] { { "t_name or 1=1", "x" }, { "t_a..b", "x" }, { "1_name", "x" },
                { "t_name", "t.id or 1=1" } }) {
            try {
                QuerySettingsUtils.getWhereSqlFromQueryDataset(criterions("eqProp", bad[0], bad[1]), TYPES);
                fail(bad[0]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // No criterion rows, and a dataset with no criterions column, both give an empty string.
        assertEquals("", QuerySettingsUtils.getWhereSqlFromQueryDataset(criterions(), TYPES));
        Date made = new GregorianCalendar(2020, 0, 31, 8, 5).getTime();
        // Dates are rendered quoted in year-month-day hour:minute:second form, sizeGt becomes
        // SIZE(), and the not criterion with a list value produces nothing.
        assertEquals("SIZE(n.children)>1 and t.created>='2020-01-31 08:05:00' and t.id='x' ", QuerySettingsUtils.getWhereSqlFromQueryDataset(
                criterions("sizeGt", "n_children", 1, "not", "t_name", Arrays.asList("x"), "ge", "t_created", made, "eq", "t_id", "x"), TYPES));
        assertEquals("", QuerySettingsUtils.getWhereSqlFromQueryDataset(ds("fields", "x"), TYPES));
        CriterionBean bean = new CriterionBean();
        bean.setCriterionName("notEq");
        bean.setPropName("t_amount");
        bean.setValue(3);
        // A trailing " and " follows each criterion, the last one included, and notEq becomes <>.
        assertEquals("t.amount<>3 and ", QuerySettingsUtils.criterionBeanToSqlString(Arrays.asList(bean), TYPES).toString());
    }
}
