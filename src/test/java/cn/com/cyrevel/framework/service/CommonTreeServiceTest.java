/*
 * Tests the tree service on LinkedOrg entities. Before each test it rebuilds a five-node tree
 * through the service's own create calls, then checks reads, parent changes, subtree removal and
 * lookups of descendants and ancestors. Every service call runs inside es.tx. The tree service
 * reaches storage only through the anonymous subclass that returns the shared TestEntityService,
 * so the test and the service see one entity manager.
 */
package cn.com.cyrevel.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.cyrevel.framework.query.Page;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class CommonTreeServiceTest {
    private final TestEntityService es;
    private final CommonTreeService trees;
    /**
     * Rebuilt before each test: R has children A (sequence 1) and B (sequence 2), A has A1
     * (sequence 0), and A1 has A11 (sequence 3).
     */
    private LinkedOrg r, a, b, a1, a11;

    public CommonTreeServiceTest() throws Exception {
        es = new TestEntityService();
        // The only storage hook the abstract bean needs is the entity service, so this anonymous
        // subclass hands it es.
        trees = new AbstractCommonTreeServiceBean() {
            @Override
            public ExtendEntityService getExtendEntityService() {
                return es;
            }
        };
    }

    @Before
    public void buildTree() {
        es.tx(() -> {
            // Parent links are nulled first so the bulk delete can remove rows that still point at
            // each other.
            es.getEntityManager().createQuery("update LinkedOrg o set o.parent = null").executeUpdate();
            es.getEntityManager().createQuery("delete from LinkedOrg").executeUpdate();
        });
        r = add("R", 0, null);
        // B is stored before A but has the higher sequence. The check at 65 expects A before B, so
        // child order follows sequence, not insertion.
        b = add("B", 2, r);
        a = add("A", 1, r);
        a1 = add("A1", 0, a);
        a11 = add("A11", 3, a1);
    }

    /**
     * A root goes through createTopElement and a child through createSubElement by the parent's
     * id. The caller keeps using the passed instance, so its id must be filled in by the create
     * call.
     */
    private LinkedOrg add(String name, int sequence, LinkedOrg parent) {
        LinkedOrg org = new LinkedOrg();
        org.setName(name);
        org.setSequence(sequence);
        if (parent == null) {
            es.tx(() -> trees.createTopElement(org, null));
        } else {
            es.tx(() -> trees.createSubElement(LinkedOrg.class, parent.getId(), org, null));
        }
        return org;
    }

    /**
     * Casts every element to LinkedOrg, so it only suits entity results, not single-field
     * projections.
     */
    private static List<String> names(List<?> orgs) {
        return orgs.stream().map(o -> ((LinkedOrg) o).getName()).collect(Collectors.toList());
    }

    @Test
    public void applicationBuildsAndReadsATree() {
        assertEquals(Arrays.asList("A", "B"), names(es.tx(() -> trees.getElementsByParentId(LinkedOrg.class, r.getId(), null, null))));
        assertEquals(a.getId(), es.tx(() -> trees.getElementById(LinkedOrg.class, a1.getId(), null)).getParent().getId());
        assertEquals(5, es.tx(() -> trees.getAllElement(LinkedOrg.class, null)).size());
    }

    @Test
    public void subElementNeedsAStoredParent() {
        try {
            // No row has the parent id "missing", so the service throws with its message, and the
            // count at 78 shows nothing was stored.
            es.tx(() -> trees.createSubElement(LinkedOrg.class, "missing", new LinkedOrg(), null));
            fail();
        } catch (RuntimeException e) {
            assertEquals("父资源不存在!", e.getMessage());
        }
        assertEquals(5, es.tx(() -> trees.getAllElement(LinkedOrg.class, null)).size());
    }

    @Test
    public void updateKeepsOrChangesTheParent() {
        // Detaching keeps the setter from being tracked by the entity manager, so the move to B is
        // stored only through updateElement.
        es.getEntityManager().detach(a1);
        a1.setParent(b);
        es.tx(() -> trees.updateElement(LinkedOrg.class, a1, "u1"));
        assertEquals(b.getId(), es.tx(() -> trees.getParentIdCascadeById(LinkedOrg.class, a1.getId(), null)));

        es.getEntityManager().detach(b);
        b.setName("B2");
        es.tx(() -> trees.updateElement(LinkedOrg.class, b, "u1"));
        assertEquals(Arrays.asList("A", "B2"), names(es.tx(() -> trees.getElementsByParentId(LinkedOrg.class, r.getId(), null, null))));

        es.getEntityManager().detach(a);
        a.setParent(null);
        es.tx(() -> trees.updateElement(LinkedOrg.class, a, "u1"));
        assertNull(es.tx(() -> trees.getParentIdCascadeById(LinkedOrg.class, a.getId(), null)));

        LinkedOrg unknown = new LinkedOrg();
        unknown.setId("unknown");
        // An id with no row is neither an error nor an insert: the count stays at 5.
        es.tx(() -> trees.updateElement(LinkedOrg.class, unknown, "u1"));
        assertEquals(5, es.tx(() -> trees.getAllElement(LinkedOrg.class, null)).size());
    }

    @Test
    public void removeTakesTheWholeSubtree() {
        // Removing A also removes A1 and A11, and an unknown id is ignored. That leaves R and B,
        // which is 2 rows, with B as R's only descendant.
        es.tx(() -> trees.removeElementById(LinkedOrg.class, a.getId(), null));
        es.tx(() -> trees.removeElementById(LinkedOrg.class, "unknown", null));
        assertEquals(Arrays.asList(b.getId()), es.tx(() -> trees.getElementsIdCascadeByParentId(LinkedOrg.class, r.getId(), null)));
        assertEquals(2, es.tx(() -> trees.getAllElement(LinkedOrg.class, null)).size());
    }

    @Test
    public void childrenByParentId() {
        // The first argument is the zero-based page index and the second is the page size. Page 1
        // of size 1 under R holds B, and the total of 2 is written back into the page.
        Page page = new Page(1, 1);
        assertEquals(Arrays.asList("B"), names(es.tx(() -> trees.getElementsByParentId(LinkedOrg.class, r.getId(), page, null))));
        assertEquals(2, page.getTotalCount());
        // With a field list, the overload returns plain name values rather than entities.
        assertEquals(Arrays.asList("A", "B"), es.tx(() -> trees.getElementsByParentId(LinkedOrg.class, r.getId(), null, new String[] {"name"}, null)));
        // The extra property map narrows the children to sequence 2, which is only B.
        assertEquals(Arrays.asList("B"), es.tx(() -> trees.getElementsByParentId(LinkedOrg.class, r.getId(), null, new String[] {"name"},
                Collections.singletonMap("sequence", 2), null)));
        assertEquals(Arrays.asList(a.getId(), b.getId()), es.tx(() -> trees.getElementsIdByParentId(LinkedOrg.class, r.getId(), null)));
    }

    @Test
    public void descendants() {
        // Ids come level by level: A and B at depth one, then A1, then A11.
        assertEquals(Arrays.asList(a.getId(), b.getId(), a1.getId(), a11.getId()),
                es.tx(() -> trees.getElementsIdCascadeByParentId(LinkedOrg.class, r.getId(), null)));
        // Entities come ordered by sequence across levels: A1 (0), A (1), B (2), A11 (3).
        assertEquals(Arrays.asList("A1", "A", "B", "A11"), names(es.tx(() -> trees.getElementsCascadeByParentId(LinkedOrg.class, r.getId(), null, null))));
        // Page 1 of size 2 in the sequence order A1, A, B, A11 is A then B, and the total counts
        // all 4 descendants.
        Page page = new Page(1, 2);
        assertEquals(Arrays.asList("A", "B"), es.tx(() -> trees.getElementsCascadeByParentId(LinkedOrg.class, r.getId(), page, new String[] {"name"}, null)));
        assertEquals(4, page.getTotalCount());
        assertEquals(Arrays.asList("A11"), names(es.tx(() -> trees.getElementsCascadeByParentId(LinkedOrg.class, a1.getId(), null, null))));
    }

    @Test
    public void parentsUpToTheRoot() {
        // Ancestors run from the nearest parent up to the root. The root has an empty list and a
        // null parent id.
        assertEquals(Arrays.asList(a1.getId(), a.getId(), r.getId()), es.tx(() -> trees.getParentsIdCascadeById(LinkedOrg.class, a11.getId(), null)));
        assertTrue(es.tx(() -> trees.getParentsIdCascadeById(LinkedOrg.class, r.getId(), null)).isEmpty());
        assertNull(es.tx(() -> trees.getParentIdCascadeById(LinkedOrg.class, r.getId(), null)));
    }
}
