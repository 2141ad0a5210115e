/*
 * Gives every entity service test one shared TestEntityService and removes the ServiceItem rows
 * held under SID before each test. Subclasses call seed to insert four known rows in a single
 * transaction, and call map to build property maps. The entity manager is cleared after seeding
 * and before cleaning, so later reads load fresh rows instead of reusing instances the manager
 * already holds.
 */
package cn.com.cyrevel.framework.service;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;

/** Shared by the entity service tests: the caller's service and a clean ServiceItem table. */
public abstract class ServiceItemFixture {
    protected static final String SID = "u1";
    protected static final String ITEM = ServiceItem.class.getName();
    protected static TestEntityService s;

    @BeforeClass
    public static void startService() throws IOException {
        // s is static and @BeforeClass runs once per test class, so this check lets every subclass
        // reuse the first service that was built.
        if (s == null) {
            s = new TestEntityService();
        }
    }

    @Before
    public void clean() {
        s.getEntityManager().clear();
        // The removal runs inside tx so that it commits. It removes whatever getEntities returns
        // for SID.
        s.tx(() -> s.removeEntities(s.getEntities(ServiceItem.class, SID), SID));
    }

    /** a apple 1 [x], b banana 5, c cherry 5 [x, y], d date null */
    protected static void seed() {
        s.tx(() -> s.createEntities(Arrays.asList(new ServiceItem("a", "apple", 1, "x"),
                new ServiceItem("b", "banana", 5), new ServiceItem("c", "cherry", 5, "x", "y"),
                new ServiceItem("d", "date", null)), SID));
        s.getEntityManager().clear();
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Arguments are read as key, value pairs, so map("name", "x", "amount", 2) gives two
        // entries. An odd count throws ArrayIndexOutOfBoundsException on the last key, a key that
        // is not a String throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
