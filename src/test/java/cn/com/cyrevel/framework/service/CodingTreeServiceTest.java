/*
 * Exercises the coded tree service against a real persistence context. Each node gets a code that
 * adds three digits to its parent's and a layer one deeper, and the lookups of children,
 * descendants and parents are expected to follow those codes. The constructor hands a
 * TestEntityService to an anonymous AbstractCodingTreeServiceBean, and every service call runs
 * inside es.tx. Before each test the table is emptied and rebuilt as T1 with children C0 and C1, G
 * under C0, and T2 on top.
 */
package cn.com.cyrevel.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;
import cn.com.pzhsteel.PzhBaseException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class CodingTreeServiceTest {
    /**
     * JUnit makes a new instance per test, so each test has its own entity service, shared with
     * the anonymous service through getExtendEntityService.
     */
    private final TestEntityService es;
    private final CommonCodingTreeService trees;
    /**
     * The entities as passed to the service, which fills in their ids, codes and layers.
     */
    private CodedOrg t1, t2, c0, c1, g;

    public CodingTreeServiceTest() throws Exception {
        es = new TestEntityService();
        // The anonymous subclass supplies only the entity service; all tree logic comes from
        // AbstractCodingTreeServiceBean.
        trees = new AbstractCodingTreeServiceBean() {
            @Override
            public ExtendEntityService getExtendEntityService() {
                return es;
            }
        };
    }

    @Before
    public void buildTree() {
        es.tx(() -> {
            // Parent links are cleared first so rows pointing at a parent do not block its
            // deletion.
            es.getEntityManager().createQuery("update CodedOrg o set o.parent = null").executeUpdate();
            es.getEntityManager().createQuery("delete from CodedOrg").executeUpdate();
        });
        // Creation order sets the codes: C0 is added before C1, so it gets 001000 although its
        // sequence is higher; sequence instead sets listing order, C1 before C0.
        t1 = add("T1", 0, null);
        t2 = add("T2", 0, null);
        c0 = add("C0", 2, t1);
        c1 = add("C1", 1, t1);
        g = add("G", 0, c0);
    }

    /**
     * Each creation runs in its own es.tx call, and the same object, now carrying id, code and
     * layer, is returned.
     */
    private CodedOrg add(String name, int sequence, CodedOrg parent) {
        CodedOrg org = new CodedOrg();
        org.setName(name);
        org.setSequence(sequence);
        if (parent == null) {
            es.tx(() -> trees.createTopElement(org, null));
        } else {
            es.tx(() -> trees.createSubElement(parent.getId(), org, null));
        }
        return org;
    }

    private static List<String> names(List<?> orgs) {
        return orgs.stream().map(o -> ((CodedOrg) o).getName()).collect(Collectors.toList());
    }

    private static HashSet<Object> set(Object... values) {
        return new HashSet<Object>(Arrays.asList(values));
    }

    @Test
    public void applicationBuildsACodedTree() {
        // Top-level codes start at 001 and child codes append 000 upward to the parent's code; the
        // layer is the code length divided by 3, e.g. 001000000 is layer 3.
        assertEquals(Arrays.asList("001", "002", "001000", "001001", "001000000"),
                Arrays.asList(t1.getCode(), t2.getCode(), c0.getCode(), c1.getCode(), g.getCode()));
        assertEquals(Arrays.asList(1, 1, 2, 2, 3), Arrays.asList(t1.getLayer(), t2.getLayer(), c0.getLayer(), c1.getLayer(), g.getLayer()));
        // Detaching keeps the name change from being flushed on its own, so only updateElement can
        // store it; clear() then forces the read to come from the database. Code and parent stay
        // as they were.
        es.getEntityManager().detach(c1);
        c1.setName("C1b");
        es.tx(() -> trees.updateElement(c1, "u1"));
        es.getEntityManager().clear();
        CodedOrg stored = es.tx(() -> trees.getElementById(CodedOrg.class, c1.getId(), null));
        assertEquals(Arrays.asList("C1b", "001001", t1.getId()), Arrays.asList(stored.getName(), stored.getCode(), stored.getParent().getId()));
        assertEquals(5, es.tx(() -> trees.getAllElement(CodedOrg.class, null)).size());
    }

    @Test
    public void codesCountOnFromTheHighest() {
        // C2 gets 001002; after C1 (001001) is removed the siblings are 001000 and 001002, and C3
        // gets 001003, so a new code counts on from the highest sibling and does not fill gaps.
        CodedOrg c2 = add("C2", 3, t1);
        es.tx(() -> trees.removeElementById(CodedOrg.class, c1.getId(), null));
        assertEquals(set(c0.getId(), c2.getId()), new HashSet<Object>(es.tx(() -> trees.getElementsIdByParentId(CodedOrg.class, t1.getId(), null))));
        assertEquals("001003", add("C3", 4, t1).getCode());
        CodedOrg noParent = new CodedOrg();
        // An empty parent id creates a top-level node: layer 1 and code 003 after 001 and 002, so
        // T3 then gets 004.
        es.tx(() -> trees.createSubElement("", noParent, null));
        assertEquals(Arrays.asList(1, "003"), Arrays.asList(noParent.getLayer(), noParent.getCode()));
        assertEquals("004", add("T3", 0, null).getCode());
    }

    @Test
    public void removeCascadeTakesTheCodePrefix() {
        // Removing C0 also removes G, whose code starts with 001000; the cascade id list for T1
        // holds T1 itself and C1.
        es.tx(() -> trees.removeElementCascadeById(CodedOrg.class, c0.getId(), null));
        assertEquals(set(t1.getId(), c1.getId()), new HashSet<Object>(es.tx(() -> trees.getElementsIdCascadeByParentId(CodedOrg.class, t1.getId(), null))));
        // Removing T1 takes every row whose code starts with 001, leaving T2.
        es.tx(() -> trees.removeElementCascadeById(CodedOrg.class, t1.getId(), null));
        assertEquals(Arrays.asList("T2"), names(es.tx(() -> trees.getAllElement(CodedOrg.class, null))));
    }

    @Test
    public void childrenAreTheParentLayerAndTheNext() {
        Page page = new Page(0, 2);
        // Children here means the parent itself plus its direct children, parent first, then by
        // sequence (C1 before C0); the page is also given the total count, 3.
        assertEquals(Arrays.asList("T1", "C1"), names(es.tx(() -> trees.getElementsByParentId(CodedOrg.class, t1.getId(), page, null))));
        assertEquals(3, page.getTotalCount());
        // With a property-name array the result is that property's values, not entities.
        assertEquals(Arrays.asList("001", "001001", "001000"),
                es.tx(() -> trees.getElementsByParentId(CodedOrg.class, t1.getId(), null, new String[] {"code"}, null)));
        // The extra equality conditions narrow the list down to C0.
        assertEquals(Arrays.asList("001000"), es.tx(() -> trees.getElementsByParentIdConditions(CodedOrg.class, t1.getId(), null,
                new String[] {"code"}, Collections.singletonMap("name", "C0"), null)));
        // Unlike the list methods, this id variant returns the direct children without the parent.
        assertEquals(set(c0.getId(), c1.getId()), new HashSet<Object>(es.tx(() -> trees.getElementsIdByParentId(CodedOrg.class, t1.getId(), null))));
        // An empty or unknown parent id gives an empty list.
        assertTrue(es.tx(() -> trees.getElementsByParentId(CodedOrg.class, "", null, null)).isEmpty());
        assertTrue(es.tx(() -> trees.getElementsByParentId(CodedOrg.class, "unknown", null, null)).isEmpty());
    }

    @Test
    public void descendantsShareTheCodePrefix() {
        // The parent and every descendant sharing its code prefix, ordered by layer and then by
        // sequence.
        assertEquals(Arrays.asList("T1", "C1", "C0", "G"), names(es.tx(() -> trees.getElementsCascadeByParentId(CodedOrg.class, t1.getId(), null, null))));
        Page page = new Page(1, 2);
        // Page(1, 2) over T1, C1, C0, G yields C1, C0, so the first argument acts as a starting
        // row offset and the second as the row count.
        assertEquals(Arrays.asList("C1", "C0"), es.tx(() -> trees.getElementsCascadeByParentId(CodedOrg.class, t1.getId(), page, new String[] {"name"}, null)));
        assertEquals(4, page.getTotalCount());
        assertEquals(set(t1.getId(), c0.getId(), c1.getId(), g.getId()),
                new HashSet<Object>(es.tx(() -> trees.getElementsIdCascadeByParentId(CodedOrg.class, t1.getId(), null))));
    }

    @Test
    public void parentsComeFromTheCodePrefixes() {
        // G's code 001000000 has the prefixes 001 and 001000, giving T1 and C0; a top-level node
        // has no ancestors.
        assertEquals(set(t1.getId(), c0.getId()), new HashSet<Object>(es.tx(() -> trees.getParentsIdCascadeById(CodedOrg.class, g.getId(), null))));
        assertTrue(es.tx(() -> trees.getParentsIdCascadeById(CodedOrg.class, t1.getId(), null)).isEmpty());
        assertEquals(c0.getId(), es.tx(() -> trees.getParentIdCascadeById(CodedOrg.class, g.getId(), null)));
        // A top-level node gives null for its parent, while an empty or unknown id gives an empty
        // string.
        assertNull(es.tx(() -> trees.getParentIdCascadeById(CodedOrg.class, t1.getId(), null)));
        assertEquals("", es.tx(() -> trees.getParentIdCascadeById(CodedOrg.class, "", null)));
        assertEquals("", es.tx(() -> trees.getParentIdCascadeById(CodedOrg.class, "unknown", null)));
    }

    @Test
    public void querySettingsUnderAParent() {
        QuerySettings<CodedOrg> layer2 = QuerySettings.create(CodedOrg.class);
        layer2.eq("layer", 2);
        // A set is compared because the query does not fix the order of C0 and C1.
        assertEquals(set("C0", "C1"), new HashSet<Object>(names(es.tx(() -> trees.getElementsByQuerysettings(layer2, null)))));
        // With cascade true the result is the parent and its descendants, filtered by the
        // settings, so layer <= 2 drops G.
        assertEquals(Arrays.asList("T1", "C1", "C0", "G"), names(es.tx(() -> trees.getElementsByParentIdQuerySettings(CodedOrg.class, t1.getId(), true,
                QuerySettings.create(CodedOrg.class), null, null))));
        QuerySettings<CodedOrg> upToLayer2 = QuerySettings.create(CodedOrg.class);
        upToLayer2.le("layer", 2);
        assertEquals(Arrays.asList("T1", "C1", "C0"), names(es.tx(() -> trees.getElementsByParentIdQuerySettings(CodedOrg.class, t1.getId(), true,
                upToLayer2, null, null))));
        QuerySettings<CodedOrg> notC1 = QuerySettings.create(CodedOrg.class);
        notC1.notEq("name", "C1");
        // With cascade false only direct children come back, T1 itself not included, and notEq
        // drops C1.
        assertEquals(Arrays.asList("C0"), es.tx(() -> trees.getElementsByParentIdQuerySettings(CodedOrg.class, t1.getId(), false,
                notC1, new String[] {"name"}, null)));
        // An empty parent id gives an empty list, but an unknown id throws PzhBaseException,
        // unlike getElementsByParentId, which gives an empty list for both.
        assertTrue(es.tx(() -> trees.getElementsByParentIdQuerySettings(CodedOrg.class, "", true, layer2, null, null)).isEmpty());
        try {
            es.tx(() -> trees.getElementsByParentIdQuerySettings(CodedOrg.class, "unknown", true, layer2, null, null));
            fail();
        } catch (PzhBaseException expected) {
        }
    }
}
