/*
 * Exercises TreeEntityUtils, which links a flat list into parent-child trees, and TreeXmlUtils,
 * which renders those trees as nested item elements. The fields form r with children a and b, a
 * with child c, and o, whose parent x is not in the list. JUnit creates a new instance for each
 * test method, so each test starts with unlinked nodes. tree() passes the nodes out of order, and
 * parse and attrs read the XML back with JDOM, with a missing attribute reading as null.
 */
package cn.com.cyrevel.framework.utils;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.domain.AbstractTreeBaseEntity;
import cn.com.cyrevel.framework.domain.Node;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class TreeUtilsTest {
    public static class Folder extends AbstractTreeBaseEntity<Folder> {
    }

    private final Node r = new Node("r", null), a = new Node("a", r), b = new Node("b", r), c = new Node("c", a),
            o = new Node("o", new Node("x", null));

    private List<Node> tree() {
        return TreeEntityUtils.constructTree(Arrays.asList(c, r, a, o, b));
    }

    private static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml)).getRootElement();
    }

    private static String attrs(Element e, String... names) {
        List<String> values = new ArrayList<String>();
        for (String name : names) {
            values.add(e.getAttributeValue(name));
        }
        return values.toString();
    }

    @Test
    public void flatListBecomesTree() {
        List<Node> roots = tree();
        // o counts as a root because its parent is not in the list. Roots keep list order, r
        // before o, and so do children, a before b.
        assertEquals(Arrays.asList(r, o), roots);
        assertEquals(Arrays.asList(a, b), r.getChildren());
        assertEquals(Arrays.asList(c), a.getChildren());
        // The ids come depth first, so a's child c comes before b.
        assertEquals(Arrays.asList("a", "c", "b"), TreeEntityUtils.getChildrenIdByParentId(roots, "r"));
        assertEquals(Arrays.asList("c"), TreeEntityUtils.getChildrenIdByParentId(roots, "a"));
        // An empty list gives null, not an empty list.
        assertNull(TreeEntityUtils.constructTree(new ArrayList<Node>()));
    }

    @Test
    public void childOperations() {
        assertEquals("[null, r, R, R, r]", Arrays.asList(r.getParentId(), a.getParentId(), r.gainName(),
                r.gainTooptip(), r.gainNodeId()).toString());
        r.addChild(a);
        r.addChildren(Arrays.asList(b, c));
        r.removeChild(b);
        // Removing b a second time, and removing o, which was never a child, must not throw.
        r.removeChild(b);
        r.removeChildren(Arrays.asList(a, o));
        assertEquals(Arrays.asList(c), r.getChildren());

        Folder root = new Folder(), sub = new Folder(), leaf = new Folder();
        root.setId("root");
        sub.setId("sub");
        sub.setParent(root);
        leaf.setParent(sub);
        // Folder links are found through setParent and ids. leaf has no id of its own but is still
        // attached under sub.
        assertEquals(Arrays.asList(root), TreeEntityUtils.constructTree(Arrays.asList(leaf, sub, root)));
        assertEquals(Arrays.asList(leaf), sub.getChildren());
        sub.addChildren(Arrays.asList(root));
        // Removing duplicates and a node that is not a child leaves sub without children.
        sub.removeChildren(Arrays.asList(leaf, root, leaf));
        root.removeChild(sub);
        assertTrue(sub.getChildren().isEmpty() && root.getChildren().isEmpty());
    }

    @Test
    public void treeXmlMarksCheckedAndAddsProperties() throws Exception {
        c.setSequence(3);
        List<String> checked = new ArrayList<String>(Arrays.asList("r", "c"));
        // Ids found in the tree are removed from the checked list, so it is empty once both r and
        // c have been matched.
        Element tree = parse(TreeXmlUtils.constructTreeXml(tree(), checked, Arrays.asList("sequence")));
        assertTrue(checked.isEmpty());
        // The wrapping root element has id 0 and checked 1, and it holds the two top-level items,
        // r and o.
        assertEquals("[0, 1]", attrs(tree, "id", "checked"));
        Element root = tree.getChild("item");
        // The first root item r is marked open, select and checked, and has no sequence attribute.
        // Its child a has sequence 0 and no checked attribute, while c has checked 1 and its
        // sequence of 3.
        assertEquals("[r, R, R, 1, 1, 1, null]", attrs(root, "id", "text", "tooltip", "open", "select", "checked", "sequence"));
        Element item = root.getChild("item");
        assertEquals("[a, A, A, 0, null]", attrs(item, "id", "text", "tooltip", "sequence", "checked"));
        assertEquals("[c, 3, 1]", attrs(item.getChild("item"), "id", "sequence", "checked"));
        assertEquals(2, tree.getChildren().size());
        // A null list still yields a root element, with no items.
        assertTrue(parse(TreeXmlUtils.<Node>constructTreeXml(null)).getChildren().isEmpty());
    }

    @Test
    public void generatorFillsLeavesOnly() throws Exception {
        // The generator's elements are added only to leaves. r and a have children and get none,
        // while c and b each get one user element carrying their own id.
        Element root = parse(TreeXmlUtils.constructRelationTreeXml(tree(), node -> Collections.singletonList(
                new Element("user").setAttribute("of", ((Node) node).getId())))).getChild("item");
        Element item = root.getChild("item");
        assertNull(root.getChild("user"));
        assertNull(item.getChild("user"));
        assertEquals("c", item.getChild("item").getChild("user").getAttributeValue("of"));
        assertEquals("b", ((Element) root.getChildren("item").get(1)).getChild("user").getAttributeValue("of"));
    }
}
