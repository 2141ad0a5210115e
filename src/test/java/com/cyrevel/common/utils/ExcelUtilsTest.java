/*
 * Writes one goods sheet per class run, coding the unit column through the j24-unit coding and
 * widening the note column, then checks the file with POI HSSF. It reads regions back with
 * readExcel, including open-ended and out-of-range regions and a missing file. It also checks that
 * writeExcel swaps codes for names inside the Dataset it is given.
 */
package com.cyrevel.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.cyrevel.framework.TestSupport;
import cn.com.cyrevel.framework.dataset.Dataset;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExcelUtilsTest {
    private static final String FILE = "target/j24-goods.xls";

    @BeforeClass
    public static void write() throws Exception {
        // Only kg and m are registered, so the unit zz in the third data row has no coding entry.
        TestSupport.server().addCoding("j24-unit", "kg", "Kilogram");
        TestSupport.server().addCoding("j24-unit", "m", "Metre");
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(new Object[] { "kg", 3, "x" });
        rows.add(new Object[] { "m", 7, "y" });
        rows.add(new Object[] { "zz", 1, "z" });
        rows.add(new Object[] { "kg", 4, null });
        Dataset ds = new Dataset("goods", new String[] { "unit", "qty", "note" },
                new Class[] { String.class, Integer.class, String.class }, new String[3], rows);
        // Codes the unit column through j24-unit and sets the note column width to 30.
        ExcelUtils.writeExcel(FILE, ds, Collections.singletonMap("unit", "j24-unit"),
                Collections.singletonMap("note", 30), "s1");
    }

    @Test
    public void writesSheet() throws Exception {
        try (FileInputStream in = new FileInputStream(FILE)) {
            HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            assertEquals("goods", sheet.getSheetName());
            // POI measures widths in 1/256 of a character: 6*256 = 1536 for the unit column and
            // 30*256 = 7680 from the width map.
            assertEquals(6 * 256, sheet.getColumnWidth(0));
            assertEquals(30 * 256, sheet.getColumnWidth(2));
            // Index 4 is the header row 0 plus four data rows, so the row with a null note is
            // still written.
            assertEquals(4, sheet.getLastRowNum());
            // Sheet row 3 is the zz row; a code missing from the coding is written as a blank
            // cell, not as the raw code.
            assertEquals(HSSFCell.CELL_TYPE_BLANK, sheet.getRow(3).getCell(0).getCellType());
        }
        // Properties are named by column letter and the header comes back as data row 0; numbers
        // read back as strings such as "3.0", and coded cells as their names.
        Dataset ds = ExcelUtils.readExcel(FILE, "A1", "C3", "s1");
        assertArrayEquals(new String[] { "A", "B", "C" }, ds.getPropNames());
        assertEquals(Arrays.asList("unit", "qty", "note"), Arrays.asList(ds.getRow(0)));
        assertEquals(Arrays.asList("Kilogram", "3.0", "x"), Arrays.asList(ds.getRow(1)));
        assertEquals("Metre", ds.getCellValue(2, "A"));

        Dataset blank = new Dataset("blank", new String[] { "unit" }, new Class[] { String.class }, new String[1],
                Arrays.<Object[]>asList(new Object[1], new Object[] { "m" }));
        ExcelUtils.writeExcel("target/j24-blank.xls", blank, Collections.singletonMap("unit", "j24-unit"),
                Collections.<String, Integer>emptyMap(), "s1");
        // After writing, the passed Dataset itself holds Metre in place of m, while the null cell
        // stays null.
        assertEquals(Arrays.asList(null, "Metre"), Arrays.asList(blank.getCellValue(0, 0), blank.getCellValue(1, 0)));
    }

    @Test
    public void readsRegions() {
        // An end without a row number reads on past the data: sheet rows 2 to 5 give 4 rows, and
        // the last row's qty 4 comes back as "4.0" with a null note.
        Dataset ds = ExcelUtils.readExcel(FILE, "B2", "C", "s1");
        assertEquals(4, ds.getRowCount());
        assertEquals(Arrays.asList("4.0", null), Arrays.asList(ds.getRow(3)));
        // Only 2 rows come back here, against 4 for column B; the next sheet row in column A is
        // the blank zz cell.
        ds = ExcelUtils.readExcel(FILE, "A2", "B", "s1");
        assertEquals(2, ds.getRowCount());
        assertEquals("Metre", ds.getCellValue(1, "A"));
        // Column names run past Z into two letters, Z, AA, AB, and a region beyond the data gives
        // zero rows.
        ds = ExcelUtils.readExcel(FILE, "Z1", "AB9", "s1");
        assertArrayEquals(new String[] { "Z", "AA", "AB" }, ds.getPropNames());
        assertEquals(0, ds.getRowCount());
        // A missing file gives null rather than an exception.
        assertNull(ExcelUtils.readExcel("target/j24-missing.xls", "A1", "B2", "s1"));
    }
}
