/*
 * Tests criteria built with QuerySettings on the seeded ServiceItem rows. It covers AND-joined
 * find and count, OR-joined findByOr and getOrCount, paging that writes the full total back into
 * the Page, and removal by properties. The names helper projects only the name field in ascending
 * order, so each criteria case reduces to a list of strings.
 */
package cn.com.cyrevel.framework.service;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class ExEntityServiceCriteriaTest extends ServiceItemFixture {

    /**
     * Applies the given criteria, then selects only name sorted ascending, so s.find returns name
     * strings.
     */
    private static List<String> names(Consumer<QuerySettings<ServiceItem>> criteria) {
        QuerySettings<ServiceItem> q = QuerySettings.create(ServiceItem.class);
        criteria.accept(q);
        q.setField("name");
        q.asc("name");
        return s.find(q, SID);
    }

    @Test
    public void findsThroughQuerySettings() {
        seed();
        QuerySettings<ServiceItem> q = QuerySettings.create(ServiceItem.class);
        q.eq("amount", 5);
        q.desc("name");
        List<ServiceItem> found = s.find(q, SID);
        assertEquals("cherry", found.get(0).getName());
        assertEquals(2, found.size());
        assertEquals(2, s.getCount(q, SID));
        // A strict server refuses an order by beside count()
        assertEquals(4, (int) s.tx(() -> {
            // Strict grouping mode is set in the same transaction as both counts, and the finally
            // block restores the default so later statements in the session run normally. 2 + 2 =
            // 4.
            s.getEntityManager().createNativeQuery("set session sql_mode = 'ONLY_FULL_GROUP_BY'").executeUpdate();
            try {
                return s.getCount(q, SID) + s.getOrCount(q, SID);
            } finally {
                s.getEntityManager().createNativeQuery("set session sql_mode = default").executeUpdate();
            }
        }));
    }

    @Test
    public void criteria() {
        seed();
        assertEquals(Arrays.asList("apple", "cherry", "date"), names(q -> q.notEq("name", "banana")));
        assertEquals(Arrays.asList("banana"), names(q -> {
            q.ge("amount", 5);
            q.lt("name", "c");
        }));
        assertEquals(Arrays.asList("banana"), names(q -> q.containsText("name", "nan")));
        assertEquals(Arrays.asList("cherry"), names(q -> q.startsWithText("name", "ch")));
        // The value containing a quote is bound without breaking the query and matches nothing.
        assertEquals(Arrays.asList("apple", "cherry"), names(q -> q.in("name", Arrays.asList("apple", "cherry", "o'x"))));
        assertEquals(Arrays.asList("apple", "date"), names(q -> q.in("id", new Object[] { "a", "d" })));
        assertEquals(Arrays.asList("apple"), names(q -> q.in("amount", new Object[] { 1, 2 })));
        // An empty value list yields no rows rather than an error.
        assertEquals(Collections.emptyList(), names(q -> q.in("name", new ArrayList<String>())));
        assertEquals(Arrays.asList("date"), names(q -> q.isNull("amount")));
        // Banana and date carry no tags, and only cherry has exactly two.
        assertEquals(Arrays.asList("banana", "date"), names(q -> q.isEmpty("tags")));
        assertEquals(Arrays.asList("cherry"), names(q -> q.sizeEq("tags", 2)));
    }

    @Test
    public void twoConditionsOnOnePropertyKeepTheirValues() {
        seed();
        // Both bounds on amount apply at once: 1 to 4 keeps only apple (1), and 1 to 5 keeps
        // apple, banana and cherry (3).
        assertEquals(Arrays.asList("apple"), names(q -> {
            q.ge("amount", 1);
            q.le("amount", 4);
        }));
        QuerySettings<ServiceItem> range = QuerySettings.create(ServiceItem.class);
        range.ge("amount", 1);
        range.le("amount", 5);
        assertEquals(3, s.getCount(range, SID));
        QuerySettings<ServiceItem> or = QuerySettings.create(ServiceItem.class);
        // Two equalities on name could never both hold under AND; OR-joined they match apple and
        // date, 2 rows.
        or.eq("name", "apple");
        or.eq("name", "date");
        or.asc("name");
        assertEquals(2, s.getOrCount(or, SID));
        List<ServiceItem> found = s.findByOr(or, SID);
        assertEquals(Arrays.asList("apple", "date"), Arrays.asList(found.get(0).getName(), found.get(1).getName()));
    }

    @Test
    public void pagesCountTheWholeResult() {
        seed();
        QuerySettings<ServiceItem> q = QuerySettings.create(ServiceItem.class);
        q.notNull("amount");
        q.asc("name");
        // Non-null amounts sorted by name are apple, banana, cherry. Page 1 of size 1 is banana,
        // and the total of 3 lands in the settings' page.
        q.setPage(new Page(1, 1));
        assertEquals("banana", ((ServiceItem) s.find(q, SID).get(0)).getName());
        assertEquals(3, q.getPage().getTotalCount());

        Page page = new Page(0, 1);
        assertEquals(1, s.findEntitiesByProperties(ServiceItem.class, map("amount", 5), page, SID).size());
        assertEquals(2, page.getTotalCount());
        // No order is given, so only membership is checked.
        List<?> names = s.findByProperties(ServiceItem.class, map("amount", 5), null, new String[] { "name" }, SID);
        assertTrue(names.containsAll(Arrays.asList("banana", "cherry")));
    }

    @Test
    public void findByOrJoinsCriteriaWithOr() {
        seed();
        QuerySettings<ServiceItem> q = QuerySettings.create(ServiceItem.class);
        // OR joins "name is apple" with "amount is 5", matching apple, banana and cherry. Page 0
        // of size 2 returns the first two, and the total is 3.
        q.eq("name", "apple");
        q.eq("amount", 5);
        q.asc("name");
        q.setPage(new Page(0, 2));
        List<ServiceItem> found = s.findByOr(q, SID);
        assertEquals(Arrays.asList("apple", "banana"), Arrays.asList(found.get(0).getName(), found.get(1).getName()));
        assertEquals(3, q.getPage().getTotalCount());
        assertEquals(3, s.getOrCount(q, SID));
    }

    @Test
    public void removesByProperties() {
        s.tx(() -> s.createEntities(Arrays.asList(new ServiceItem("x", "fig", 5), new ServiceItem("y", "lime", 5),
                new ServiceItem("z", "lime", 6)), SID));
        // Returns the number of rows removed: the two limes.
        assertEquals(2, (int) s.tx(() -> s.removeByProperties(ServiceItem.class, map("name", "lime"), SID)));
        // A property name with an operator is refused with an exception.
        assertThrows(RuntimeException.class, () -> s.tx(() -> s.removeByProperties(ServiceItem.class, map("name or 1", 1), SID)));
        // Null properties remove every row, which is only fig here, so 1. Clearing the context
        // then makes the count read the database.
        assertEquals(1, (int) s.tx(() -> s.removeByProperties(ServiceItem.class, null, SID)));
        s.getEntityManager().clear();
        assertEquals(0, s.getRecordCount(ServiceItem.class, map("amount", 5), SID));
    }
}
