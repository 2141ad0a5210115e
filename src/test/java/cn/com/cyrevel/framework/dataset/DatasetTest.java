/*
 * Covers Dataset column operations, index and name checks, copying and equality, and building
 * datasets from a bean class name. table() returns a fresh three-column, two-row dataset for each
 * use (a String, b Integer, c String; Chinese names A, B, C, beanName t) with a null in row 0
 * column c, so a test can change it without affecting another.
 */
package cn.com.cyrevel.framework.dataset;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.DatasetBeansTest.Person;
import cn.com.cyrevel.framework.exception.DatasetException;

import java.util.Arrays;

import org.junit.Test;

public class DatasetTest {

    static Dataset table() {
        return new Dataset("t", new String[] { "a", "b", "c" }, new Class[] { String.class, Integer.class, String.class },
                new String[] { "A", "B", "C" }, Arrays.asList(new Object[] { "x", 1, null }, new Object[] { "y", 2, "z" }));
    }

    @Test
    public void columnsAreCutMergedAddedAndRemoved() {
        Dataset dataset = table();
        // Columns come out in the requested order and the unknown name nope is skipped rather than
        // refused; Chinese names and cells follow, so row 1 becomes z, y.
        Dataset sub = dataset.subDataset(new String[] { "c", "nope", "a" });
        assertArrayEquals(new String[] { "C", "A" }, sub.getPropChineseNames());
        assertArrayEquals(new Object[] { "z", "y" }, sub.getRow(1));
        // subDataset(1, 2) takes columns from index 1 up to but not including 2, here just b;
        // merge puts the columns side by side row by row, so row 1 becomes z, y, 2 and b keeps its
        // Integer type.
        Dataset merged = sub.merge(dataset.subDataset(1, 2));
        assertArrayEquals(new Object[] { "z", "y", 2 }, merged.getRow(1));
        assertEquals(Integer.class, merged.getPropType("b"));

        // The new column d starts empty; only row 0 gets 5L, so row 1 prints nothing for it.
        merged.addColumn("d", Long.class, "D");
        merged.setCellValue(0, "d", 5L);
        merged.removeColumn("c");
        assertArrayEquals(new String[] { "A", "B", "D" }, merged.getPropChineseNames());
        // toString prints the bean name, the comma-joined names, the comma-joined type classes and
        // one line per row with nulls as empty text, each ended by the platform line separator.
        assertEquals(String.format("t%na,b,d%nclass java.lang.String,class java.lang.Integer,class java.lang.Long%nx,1,5%ny,2,%n"),
                merged.toString());
        // With one argument the column range runs from that index to the last column.
        assertArrayEquals(new String[] { "b", "c" }, dataset.subDataset(1).getPropNames());
    }

    @Test
    public void badIndexesAndNamesAreRefused() {
        Dataset dataset = table();
        // A start above the end is refused, and so is an end past the column count (4 with 3
        // columns).
        assertThrows(DatasetException.class, () -> dataset.subDataset(2, 1));
        assertThrows(DatasetException.class, () -> dataset.subDataset(0, 4));
        // Merging with its own empty structure copy is refused.
        assertThrows(DatasetException.class, () -> dataset.merge(dataset.copyStructure()));
        assertThrows(DatasetException.class, () -> dataset.addColumn("", String.class, null));
        assertThrows(DatasetException.class, () -> dataset.addColumn("d", null, null));
        assertThrows(DatasetException.class, () -> dataset.addColumn("a", String.class, null));
        assertEquals(3, dataset.getColumnCount());
        // Unknown names and out-of-range indexes raise IndexOutOfBoundsException, not
        // DatasetException.
        assertThrows(IndexOutOfBoundsException.class, () -> dataset.removeColumn("nope"));
        assertThrows(IndexOutOfBoundsException.class, () -> dataset.removeColumn(3));
        assertThrows(IndexOutOfBoundsException.class, () -> dataset.getCellValue(2, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> dataset.getCellValue(0, "nope"));
        assertThrows(IndexOutOfBoundsException.class, () -> dataset.getRow(-1));
    }

    @Test
    public void copiesAndEquality() {
        Dataset dataset = table();
        // A clone is equal with the same hash, and adding a row to it leaves the original's two
        // rows alone.
        Dataset clone = dataset.clone();
        assertEquals(dataset, clone);
        assertEquals(dataset.hashCode(), clone.hashCode());
        clone.addRow(new Object[3]);
        assertEquals(2, dataset.getRowCount());
        assertNotEquals(dataset, clone);

        // copyStructure keeps names and types with no rows and a total count of 0; once the
        // original is cleared the two compare equal, and a different bean name breaks equality.
        Dataset structure = dataset.copyStructure();
        assertArrayEquals(dataset.getPropTypes(), structure.getPropTypes());
        assertTrue(structure.isEmpty());
        assertEquals(0, structure.getTotalCount());
        dataset.clear();
        assertEquals(dataset, structure);
        structure.setBeanName("u");
        assertNotEquals(dataset, structure);
    }

    @Test
    public void emptyDatasetTakesNamesAndTypesFromTheClass() {
        String person = Person.class.getName();
        // An empty dataset lists the bean's properties, inherited ones included, sorted by name.
        assertEquals(Arrays.asList("age", "created", "friends", "id", "lastUpdater", "name", "version"),
                Arrays.asList(Dataset.emptyDataset(person).getPropNames()));
        Object[] row = { "Ann", 31 };
        // Column types come from the bean's properties, so age is primitive int, not Integer.
        Dataset dataset = Dataset.fromListArray(person, new String[] { "name", "age" }, Arrays.<Object[]>asList(row));
        assertArrayEquals(new Class[] { String.class, int.class }, dataset.getPropTypes());
        // Row arrays are kept by reference, so changing the array later changes the dataset.
        assertSame(row, dataset.getRow(0));
        assertEquals(31, dataset.subDataset(new String[] { "age" }).getCellValue(0, 0));
        // A null row list gives an empty dataset, unlike fromBeans, which gives null for an empty
        // list.
        assertTrue(Dataset.fromListArray(person, new String[] { "name" }, null).isEmpty());
    }
}
