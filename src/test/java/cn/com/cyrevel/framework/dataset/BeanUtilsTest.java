/*
 * Exercises BeanUtils through its static helpers and its instance wrapper, using Item, Node and
 * the nested Form. It covers building beans from values, listing property names and types,
 * converting values on set, and the copy variants. The expected values pin down the conversion
 * rules: numeric strings become numbers, date strings become Dates printed back as "yyyy-MM-dd
 * HH:mm:ss", empty strings become null, and Datasets become references by id.
 */
package cn.com.cyrevel.framework.dataset;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.domain.Item;
import cn.com.cyrevel.framework.domain.Node;
import cn.com.cyrevel.framework.utils.CriterionBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BeanUtilsTest {

    /**
     * Form has only getters, except hidden, which has only a setter; this lets the test tell name
     * listing from type listing.
     */
    public static class Form {
        public String getName() {
            return "Ann";
        }

        public String getSequence() {
            return "7";
        }

        public String getCreated() {
            return "2020-01-02";
        }

        public String getExtra() {
            return "x";
        }

        /**
         * The null version is copied onto Node as 0, even though the target held 5 before.
         */
        public Integer getVersion() {
            return null;
        }

        public void setHidden(String hidden) {
        }
    }

    @Test
    public void beanFromPropsGivesStringValues() {
        // The unknown name "nope" is passed over here, whereas setPropValue throws for an unknown
        // name.
        Item item = (Item) BeanUtils.createBeanFromProps(Item.class, new String[] { "name", "amount", "created", "nope" },
                new Object[] { "Ann", "7", "2020-01-02 03:04:05", "x" }, false);
        // The string "7" is converted to Integer for the amount property.
        assertEquals(Integer.valueOf(7), item.getAmount());
        Map<String, String> values = new BeanUtils(item).getPropStringValues();
        assertEquals("Ann", values.get("name"));
        assertEquals("7", values.get("amount"));
        assertEquals("2020-01-02 03:04:05", values.get("created"));
    }

    @Test
    public void namesAndTypes() {
        List<String> names = BeanUtils.getPropNames(Form.class);
        // Names come back sorted and include hidden, which has only a setter, but not getClass.
        assertEquals(Arrays.asList("created", "extra", "hidden", "name", "sequence", "version"), names);
        // Five types, not six: hidden has no getter, and getPropType reports null for it.
        assertEquals(5, BeanUtils.getPropTypes(Form.class).size());
        assertNull(BeanUtils.getPropType(Form.class, "hidden"));
        assertEquals("Ann", new BeanUtils(new Form()).getPropStringValues().get("name"));
        // A primitive property is reported as its primitive class, int.class.
        assertEquals(int.class, BeanUtils.getPropType(Node.class, "sequence"));
        assertArrayEquals(new Class<?>[] { Integer.class, String.class },
                BeanUtils.getPropTypes(Item.class, new String[] { "amount", "a.b" }));
        List<String> simple = Arrays.asList(BeanUtils.getPropNamesOfSimpleType(Node.class));
        assertTrue(simple.containsAll(Arrays.asList("created", "sequence", "name")));
        assertFalse(simple.contains("parent") || simple.contains("children"));
        // An empty class name gives String.class.
        assertEquals(String.class, BeanUtils.getClass(""));
    }

    @Test
    public void setPropValueConverts() {
        Node node = new Node("n", null);
        BeanUtils bean = new BeanUtils(node);
        bean.setPropValue("sequence", "12");
        bean.setPropValue("created", "2020-01-02");
        // An empty string is stored as null.
        bean.setPropValue("name", "");
        assertEquals(12, node.getSequence());
        // A date without a time is stored as midnight.
        assertEquals("2020-01-02 00:00:00", bean.getStringValue("created"));
        assertNull(node.getName());
        String type = Node.class.getName();
        // A one-row Dataset with an id becomes a parent reference, so getParentId is "p".
        bean.setPropValue("parent", Dataset.fromListArray(type, new String[] { "id" },
                Collections.singletonList(new Object[] { "p" })));
        assertEquals("p", node.getParentId());
        // Each row of a Dataset becomes one element of a collection property, giving two children.
        bean.setPropValue("children", Dataset.fromListArray(type, new String[] { "id" },
                Arrays.asList(new Object[] { "a" }, new Object[] { "b" })));
        assertEquals(2, node.getChildren().size());
        // An empty Dataset clears the reference to null.
        bean.setPropValue("parent", Dataset.emptyDataset(type));
        assertNull(node.getParent());
        // getPropValues gives null for an unknown name instead of throwing.
        assertArrayEquals(new Object[] { "n", null }, bean.getPropValues(new String[] { "id", "nope" }));
        bean.setPropValues(Collections.singletonMap("ID", "x"), true);
        try {
            bean.setPropValue("nope", 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A values array shorter than the names array is rejected with
            // IllegalArgumentException.
            bean.setPropValues(new String[] { "id" }, new Object[0], false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static String idName(Node node) {
        return node.getId() + " " + node.getName();
    }

    @Test
    public void copies() {
        Node target = new Node();
        target.setVersion(5);
        // Form's string values are converted on the way in: "7" becomes sequence 7 and
        // "2020-01-02" becomes a Date.
        BeanUtils.copyPropertiesByRealValue(target, new Form());
        assertEquals(0, target.getVersion());
        assertEquals("Ann", target.getName());
        assertEquals(7, target.getSequence());
        assertEquals("2020-01-02 00:00:00", new BeanUtils(target).getStringValue("created"));
        assertEquals(5, BeanUtils.getRealPropValue(CriterionBean.class, "value", 5));

        Node origin = new Node("o", new Node("p", null));
        origin.setCreated(target.getCreated());
        Node copy = new Node();
        // Reference values are shared, not cloned: the parent and the Date are the same instances
        // as in origin.
        BeanUtils.copyPropertiesByRealValue(copy, origin);
        assertEquals("o", copy.getId());
        assertSame(origin.getParent(), copy.getParent());
        assertSame(origin.getCreated(), copy.getCreated());

        // copy and copyPropValues keep both id and name. copyPropertiesExcludeId leaves the id
        // null. copyPropertiesExceptionProp skips only the listed name, and copyContainProperties
        // copies only the listed name.
        assertEquals("o O", idName((Node) BeanUtils.copy(origin)));
        BeanUtils.copyPropValues(copy = new Node(), origin);
        assertEquals("o O", idName(copy));
        BeanUtils.copyPropertiesExcludeId(copy = new Node(), origin);
        assertEquals("null O", idName(copy));
        BeanUtils.copyPropertiesExceptionProp(copy = new Node(), origin, new String[] { "name" });
        assertEquals("o null", idName(copy));
        BeanUtils.copyContainProperties(copy = new Node(), origin, new String[] { "name" });
        assertEquals("null O", idName(copy));
        Item item = new Item();
        // The two arrays pair target names with source names, so origin's id "o" lands in item's
        // name.
        BeanUtils.copyPropertiesByColumn(item, origin, new String[] { "name" }, new String[] { "id" });
        assertEquals("o", item.getName());
    }
}
