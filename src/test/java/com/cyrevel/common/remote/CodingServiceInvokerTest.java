/*
 * Fills the TestSupport server with four codings in catalogue j23-colour, then reads them back as
 * datasets through CodingServiceInvoker. It checks the default value and name columns, an unknown
 * catalogue, paging by first result and maximum results, and field selection.
 */
package com.cyrevel.common.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.cyrevel.framework.TestSupport;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;

import com.cyrevel.httpclient.server.ToriStandInServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class CodingServiceInvokerTest {

    @BeforeClass
    public static void fill() throws Exception {
        ToriStandInServer server = TestSupport.server();
        // Codings c1 to c4 are added in order with names Colour 1 to Colour 4, so row i holds
        // c(i+1).
        for (int i = 1; i <= 4; i++) {
            server.addCoding("j23-colour", "c" + i, "Colour " + i);
        }
    }

    @Test
    public void readsWholeCatalogue() {
        Dataset ds = CodingServiceInvoker.getCodingsByCatalogValue("j23-colour", null, null, "s1");
        assertArrayEquals(new String[] { "value", "name" }, ds.getPropNames());
        assertEquals(4, ds.getRowCount());
        assertEquals("c1", ds.getCellValue(0, "value"));
        assertEquals("Colour 4", ds.getCellValue(3, "name"));
        // An unknown catalogue gives an empty dataset, not null.
        assertEquals(0, CodingServiceInvoker.getCodingsByCatalogValue("j23-none", null, null, "s1").getRowCount());
    }

    @Test
    public void pageAndFields() {
        // Page(1, 2) skips one row and takes two, which gives Colour 2 and Colour 3, with only the
        // name column.
        Dataset ds = CodingServiceInvoker.getCodingsByCatalogValue("j23-colour", new Page(1, 2), new String[] { "name" }, "s1");
        assertArrayEquals(new String[] { "name" }, ds.getPropNames());
        assertEquals(2, ds.getRowCount());
        assertEquals("Colour 2", ds.getCellValue(0, 0));
        assertEquals("Colour 3", ds.getCellValue(1, 0));

        // Page(3, 5) skips three of the four rows and leaves one. The empty field array still
        // returns both columns.
        ds = CodingServiceInvoker.getCodingsByCatalogValue("j23-colour", new Page(3, 5), new String[0], "s1");
        assertEquals(2, ds.getColumnCount());
        assertEquals(1, ds.getRowCount());
        assertEquals("c4", ds.getCellValue(0, "value"));

        // A null page returns all four rows.
        ds = CodingServiceInvoker.getCodingsByCatalogValue("j23-colour", null, new String[] { "value" }, "s1");
        assertArrayEquals(new String[] { "value" }, ds.getPropNames());
        assertEquals(4, ds.getRowCount());
    }
}
