/*
 * Checks that each Assert method throws an AssertException whose message is a numeric code
 * followed by the offending parameters in brackets, and that it returns normally on acceptable
 * input. Each assertion gives both the exact expected message and the call that must produce it.
 */
package cn.com.cyrevel.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.domain.Item;
import cn.com.cyrevel.framework.exception.AssertException;
import cn.com.cyrevel.framework.exception.FrameworkException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class AssertTest {
    private static final String[] P = { "x" };

    /**
     * If check returns, fail throws an AssertionError, which this catch does not handle, so the
     * test fails. Only an AssertException with exactly this message passes.
     */
    private static void fails(String message, Runnable check) {
        try {
            check.run();
            fail(message);
        } catch (AssertException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void propValueOfFirstRow() {
        Dataset ds = Dataset.fromListArray(Item.class.getName(), new String[] { "name", "amount" },
                Collections.singletonList(new Object[] { "Ann", null }));
        // Returns the first row's value when it is present. A null cell, an unknown property and a
        // dataset with no rows each give their own code, and the last case names the method and
        // parameter instead of the property.
        assertEquals("Ann", Assert.assertPropIsEmpty(ds, "name"));
        fails("1001008 [amount]", () -> Assert.assertPropIsEmpty(ds, "amount"));
        fails("1001007 [nope]", () -> Assert.assertPropIsEmpty(ds, "nope"));
        fails("1001001 [assertPropIsEmpty, propName]", () -> Assert.assertPropIsEmpty(ds.copyStructure(), "name"));
    }

    @Test
    public void eachCheckHasItsCode() {
        // Null dataset, empty string, null object, empty map and empty list each map to a separate
        // code. A two-element list fails assertIsOneRecord.
        fails("1001001 [x]", () -> Assert.assertIsEmpty((Dataset) null, P));
        fails("1001002 [x]", () -> Assert.assertIsEmpty("", P));
        fails("1001003 [x]", () -> Assert.assertIsEmpty((Object) null, P));
        fails("1001004 [x]", () -> Assert.assertIsEmpty(new HashMap<String, String>(), P));
        fails("1001006 [x]", () -> Assert.assertIsEmpty(Arrays.asList(), P));
        fails("1001005 [x]", () -> Assert.assertIsOneRecord(Arrays.asList(1, 2), P));
        Assert.assertIsEmpty("a", P);
        Assert.assertIsEmpty(Collections.singletonMap(1, 1), P);
        Assert.assertIsEmpty(Arrays.asList(1), P);
        Assert.assertIsOneRecord(Arrays.asList(1), P);
        // Without parameters the message is the code alone. AssertException code 5 becomes
        // 1001005, while FrameworkException code 12 becomes 2001012 [y].
        assertEquals("1001005", new AssertException(5).getMessage());
        assertEquals("2001012 [y]", new FrameworkException(12, new String[] { "y" }).getMessage());
    }
}
