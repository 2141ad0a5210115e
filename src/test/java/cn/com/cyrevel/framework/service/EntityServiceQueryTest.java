/*
 * Tests the entity service's read paths on the rows from seed: property and business-key lookups,
 * JPQL queries with offsets or Page objects, and results wrapped as Dataset objects. It also
 * checks how rows line up with column names when a query selects entities, scalars, both, or an
 * embedded value, and how single results and unusable property or entity names are refused. The
 * assertions imply seed leaves apple (amount 1), banana and cherry (amount 5) and date (no
 * amount), with ids a to d.
 */
package cn.com.cyrevel.framework.service;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.BeanUtils;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;
import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.mes.EntityRetrieveException;
import cn.com.pzhsteel.mes.MesException;
import com.cyrevel.common.domain.DocumentHis;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EntityServiceQueryTest extends ServiceItemFixture {
    /**
     * Sorted names of rows whose amount is above :min: min 1 gives banana and cherry, and min 0
     * adds apple.
     */
    private static final String NAMES = "select o.name from " + ITEM + " o where o.amount > :min order by o.name";

    @Test
    public void findsEntitiesAndRunsJpql() {
        seed();
        assertEquals(2, s.findEntitiesByProperties(ServiceItem.class, map("amount", 5), SID).size());
        assertEquals(4, s.getEntities(ServiceItem.class, SID).size());
        assertEquals(Arrays.asList("banana", "cherry"), s.query(NAMES, map("min", 1), SID));
        assertEquals("apple", s.getEntityByBizKey(ServiceItem.class, "amount", 1, SID).getName());
    }

    @Test
    public void pagesAndDatasets() {
        seed();
        // The two numbers are a start offset and a row limit, so offset 1 with limit 1 returns one
        // of the two amount-5 rows.
        assertEquals(1, s.findEntitiesByProperties(ServiceItem.class, map("amount", 5), 1, 1, SID).size());
        assertEquals(1, s.findEntitiesAsDatasetByProperties(ITEM, map("amount", 5), 0, 1, SID).getRowCount());
        Dataset apple = s.findEntitiesAsDatasetByProperties(ITEM, map("name", "apple"), SID);
        assertEquals("a", apple.getCellValue(0, "id"));
        // No match still yields a Dataset that names the bean and has zero rows.
        Dataset none = s.findEntitiesAsDatasetByProperties(ITEM, map("name", "kiwi"), SID);
        assertEquals(ITEM, none.getBeanName());
        assertEquals(0, none.getRowCount());
        assertEquals(4, s.getEntitiesAsDataset(ITEM, SID).getRowCount());
        assertEquals(DocumentHis.class.getName(), s.getEntitiesAsDataset(DocumentHis.class.getName(), SID).getBeanName());
        assertEquals("apple", s.getEntityAsDataset(ITEM, "a", SID).getCellValue(0, "name"));
        // A null id and an unknown id both throw EntityRetrieveException.
        assertThrows(EntityRetrieveException.class, () -> s.getEntityAsDataset(ITEM, null, SID));
        assertThrows(EntityRetrieveException.class, () -> s.getEntityAsDataset(ITEM, "zz", SID));

        assertEquals(Arrays.asList("cherry"), s.query(NAMES, map("min", 1), 1, 1, SID));
        Page page = new Page(0, 1);
        // Page 0 of size 1 holds banana, and the total of 2 is written back into the page.
        assertEquals(Arrays.asList("banana"), s.query(NAMES, map("min", 1), page, SID));
        assertEquals(2, page.getTotalCount());
        // Offset 2 with limit 5 over apple, banana, cherry leaves only cherry, yet the total
        // reports all 3 matches.
        Dataset paged = s.queryAsDataset(NAMES, map("min", 0), 2, 5, SID);
        assertEquals(3, paged.getTotalCount());
        assertEquals("cherry", paged.getCellValue(0, "o.name"));
        page = new Page(0, 1);
        // Upper-case keywords are counted too: 4 rows in total.
        assertEquals(Arrays.asList("apple"), s.query("SELECT o.name FROM " + ITEM + " o ORDER BY o.name", map(), page, SID));
        assertEquals(4, page.getTotalCount());
    }

    @Test
    public void businessKeysMustBeUnique() {
        seed();
        assertNull(s.getEntityByBizKey(ServiceItem.class, "name", "kiwi", SID));
        assertEquals("b", s.getEntityByBizKey(ServiceItem.class, map("amount", 5, "name", "banana"), SID).getId());
        // Amount 5 alone matches banana and cherry, so the business key is not unique and
        // MesException is thrown. Adding the name narrows it to b.
        assertThrows(MesException.class, () -> s.getEntityByBizKey(ServiceItem.class, "amount", 5, SID));
        assertThrows(MesException.class, () -> s.getEntityByBizKey(ServiceItem.class, map("amount", 5), SID));
        assertEquals(2, s.getRecordCount(ServiceItem.class, map("amount", 5), SID));
    }

    @Test
    public void queryAsDatasetAlignsRowsWithHeaders() {
        seed();
        Dataset entities = s.queryAsDataset("select o from " + ITEM + " o", map(), SID);
        assertEquals(ITEM, entities.getBeanName());
        assertEquals(4, entities.getRowCount());
        assertEquals(ITEM, s.getDatasetMeta("select o from " + ITEM + " o", SID).getBeanName());

        Dataset scalars = s.queryAsDataset("select o.name, o.amount from " + ITEM + " o where o.id = 'b'", map(), SID);
        assertArrayEquals(new Object[] { "banana", 5 }, scalars.getRow(0));

        // Mixing a scalar with an entity gives "o.amount" followed by the entity's properties,
        // each prefixed "o.", 9 columns in all.
        Dataset mixed = s.queryAsDataset("select o.amount, o from " + ITEM + " o where o.id = :id", map("id", "c"), SID);
        String[] names = mixed.getPropNames();
        assertEquals(9, names.length);
        assertEquals("o.amount", names[0]);
        assertEquals(5, mixed.getCellValue(0, 0));
        BeanUtils bean = new BeanUtils(s.getEntity(ServiceItem.class, "c", SID));
        for (int i = 1; i < names.length; i++) {
            // substring(2) strips the "o." prefix to read the same property from the entity.
            assertEquals(names[i], bean.getPropValue(names[i].substring(2)), mixed.getCellValue(0, i));
        }

        // Each step runs in its own transaction: first an empty Size is embedded, then its width
        // is set to 7.
        s.tx(() -> s.getEntity(ServiceItem.class, "b", SID).setSize(new ServiceItem.Size()));
        s.tx(() -> s.getEntity(ServiceItem.class, "b", SID).getSize().setWidth(7));
        Dataset sizes = s.queryAsDataset("select o.id, o.size from " + ITEM + " o where o.id < 'c' order by o.id", map(), SID);
        // The embedded value expands to its own property path, "o.size.width". Row 1 is b because
        // ids below 'c' sort as a, b.
        assertArrayEquals(new String[] { "o.id", "o.size.width" }, sizes.getPropNames());
        assertArrayEquals(new Object[] { "b", 7 }, sizes.getRow(1));
    }

    @Test
    public void singleResults() {
        seed();
        String amounts = "select o.amount from " + ITEM + " o where o.name like :name";
        // No match returns null rather than throwing.
        assertNull(s.getSingleResult(amounts, map("name", "kiwi"), SID));
        assertEquals(1, s.getSingleResult(amounts, map("name", "apple"), SID));
        assertEquals(5, s.getSingleResult(amounts.replace("name like", "amount ="), map("name", 5), SID));
        // "%a%" matches several names, so a single result cannot be chosen and PzhBaseException is
        // thrown.
        assertThrows(PzhBaseException.class, () -> s.getSingleResult(amounts, map("name", "%a%"), SID));
    }

    @Test
    public void namesThatAreNotPlainPathsAreRefused() {
        // Property and entity names carrying spaces, operators or JPQL fragments are refused
        // before any query runs.
        assertThrows(PzhBaseException.class,
                () -> s.findEntitiesByProperties(ServiceItem.class, map("name = name or o.name", "x"), SID));
        assertThrows(PzhBaseException.class, () -> s.getRecordCount(ServiceItem.class, map("amount)", 1), SID));
        String bad = ITEM + " c where 1 = 1 or c";
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> s.getEntitiesAsDataset(bad, SID));
        assertEquals("Invalid name: " + bad, e.getMessage());
    }
}
