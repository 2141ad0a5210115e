/*
 * Exercises how DatasetUtils reads paging, field lists and delimited values from a query dataset.
 * It also checks how DatasetUtils turns beans, Object[] rows and single values into result
 * datasets. query builds a one-row query with firstResult, maxResults, fields and codes columns.
 * The later tests check column names, column types, cell values and the total count carried from a
 * Page or from the query.
 */
package cn.com.cyrevel.framework.utils;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.dataset.DatasetBeansTest.Person;
import cn.com.cyrevel.framework.query.Page;

import java.util.*;

import org.junit.Test;

public class DatasetUtilsTest {

    /**
     * The varargs become the only row, so cells must follow the column order firstResult,
     * maxResults, fields, codes. The third constructor argument is an array of four nulls.
     */
    static Dataset query(Object... row) {
        return new Dataset(new String[] { "firstResult", "maxResults", "fields", "codes" },
                new Class[] { int.class, int.class, List.class, String.class }, new String[4], Arrays.<Object[]>asList(row));
    }

    @Test
    public void queryDatasetGivesPageFieldsAndResult() {
        Dataset query = query(10, 5, Arrays.asList("name"), "a;;b");
        Page page = DatasetUtils.getPage(query);
        assertEquals(10, page.getFirstResult());
        assertEquals(5, page.getMaxResults());
        // Splitting "a;;b" on ";" keeps the empty middle value and gives three elements.
        assertArrayEquals(new String[] { "a", "", "b" }, DatasetUtils.getArrayValueBySymbol(query, "codes", ";"));

        page.setTotalCount(12);
        // The query's field list restricts the result to the name column, and the page's total
        // count of 12 is copied onto the result.
        Dataset result = DatasetUtils.convertToDataset(Arrays.asList(new Person("Ann", 31), new Person("Bob", 42)),
                Person.class, DatasetUtils.getFields(query), page);
        assertArrayEquals(new String[] { "name" }, result.getPropNames());
        assertEquals("Bob", result.getCellValue(1, 0));
        assertEquals(12, result.getTotalCount());
        query.setTotalCount(7);
        // With no Page argument, this overload takes the total count from the query dataset
        // itself, here 7.
        assertEquals(7, DatasetUtils.convertToDataset(Arrays.asList(new Person()), Person.class, query).getTotalCount());
    }

    @Test
    public void absentOrEmptyValuesGiveDefaults() {
        // Both a query with null paging, an empty field list and empty codes, and a dataset that
        // has none of those columns, must give zero paging, null fields and null codes.
        for (Dataset query : new Dataset[] { query(null, null, new ArrayList<String>(), ""),
                DatasetUtils.convertFromObject("q", "id", 0) }) {
            Page page = DatasetUtils.getPage(query);
            assertEquals(0, page.getFirstResult() + page.getMaxResults());
            assertNull(DatasetUtils.getFields(query));
            assertNull(DatasetUtils.getArrayValueBySymbol(query, "codes", ";"));
        }
        // The column type of id is recorded as String even though the stored cell is the Integer
        // 0.
        Dataset id = DatasetUtils.convertFromObject("q", "id", 0);
        assertEquals(String.class, id.getPropType("id"));
        assertEquals(0, id.getCellValue(0, 0));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    public void rowsAndValuesBecomeDatasets() {
        // Object[] rows are mapped by position onto the named properties, and the types come from
        // Person, so age is int. The final 3 becomes the total count.
        Dataset rows = DatasetUtils.convertToDataset((List) Arrays.<Object[]>asList(new Object[] { "Ann", 31 }),
                Person.class, new String[] { "name", "age" }, 3);
        assertArrayEquals(new Class[] { String.class, int.class }, rows.getPropTypes());
        assertEquals(31, rows.getCellValue(0, "age"));
        assertEquals(3, rows.getTotalCount());

        // Plain values, not arrays, fill the single named column, and the bean name is the class
        // name.
        Dataset names = DatasetUtils.convertToDataset((List) Arrays.asList("Ann", "Bob"), Person.class,
                new String[] { "name" }, 0);
        assertEquals("Bob", names.getCellValue(1, "name"));
        assertEquals(Person.class.getName(), names.getBeanName());
        assertEquals(31, DatasetUtils.convertToDataset((List) Arrays.asList(31), Person.class, new String[] { "age" }, 0).getCellValue(0, 0));
        // The anonymous Person subclass is still read through its name property.
        assertEquals("Ann", DatasetUtils.convertToDataset(Arrays.<Person>asList(new Person("Ann", 31) {
        }), Person.class, new String[] { "name" }, 0).getCellValue(0, 0));

        // An empty list with no field names makes every Person property a column, seven here. A
        // null list with one field name gives one column.
        assertEquals(7, DatasetUtils.toDataset(new ArrayList<Person>(), Person.class).getColumnCount());
        assertEquals(1, DatasetUtils.convertToDataset(null, Person.class, new String[] { "age" }, 0).getColumnCount());

        Page page = new Page(0, 10);
        page.setTotalCount(4);
        // Without a bean class no property types are looked up, and the page supplies the total
        // count of 4. The second call shows that a null page and a list of single values are both
        // accepted.
        Dataset noType = DatasetUtils.convertToDatasetWithNoType(
                Arrays.<Object[]>asList(new Object[] { "x", 1 }), new String[] { "a", "b" }, page);
        assertEquals(1, noType.getCellValue(0, "b"));
        assertEquals(4, noType.getTotalCount());
        noType = DatasetUtils.convertToDatasetWithNoType((List) Arrays.asList("x", "y"), new String[] { "a" }, null);
        assertEquals("y", noType.getCellValue(1, "a"));
    }
}
