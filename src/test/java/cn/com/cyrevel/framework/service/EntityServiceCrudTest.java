/*
 * Tests the entity service's create, update and remove calls on ServiceItem rows, using the
 * service s inherited from ServiceItemFixture. The checks focus on the audit fields the service
 * fills in or keeps (creator, created, updated, last updater) and on how missing ids, blank user
 * ids and unknown rows are handled. Each write runs inside s.tx. Reads go through stored, which
 * clears the persistence context so that values come from the database.
 */
package cn.com.cyrevel.framework.service;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.mes.EntityRemovalException;
import cn.com.pzhsteel.mes.MesException;
import com.cyrevel.common.domain.RunningNumber;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.PersistenceException;

import org.junit.Test;

public class EntityServiceCrudTest extends ServiceItemFixture {
    /**
     * A fixed timestamp that lets the tests tell a preset audit value from one the service sets.
     */
    private static final Date PRESET = new Date(1000000000000L);

    /**
     * Clears the context first so getEntity reads the stored row rather than a cached instance; it
     * returns null when no row exists (see 229).
     */
    private static ServiceItem stored(String id) {
        s.getEntityManager().clear();
        return s.getEntity(ServiceItem.class, id, SID);
    }

    @Test
    public void createUpdateAndRemoveAnEntity() {
        String id = s.tx(() -> s.createEntity(new ServiceItem(null, "apple", 1), SID)).getId();
        ServiceItem copy = stored(id);
        Date created = copy.getCreated();
        // Clearing detaches copy, so updateEntity has to merge it rather than rely on change
        // tracking.
        s.getEntityManager().clear();
        copy.setName("pear");
        copy.setCreator("intruder");
        copy.setCreated(PRESET);
        s.tx(() -> s.updateEntity(copy, "u2"));
        ServiceItem item = stored(id);
        assertEquals("pear", item.getName());
        assertEquals(SID, item.getCreator());
        assertEquals(created, item.getCreated());
        assertEquals("u2", item.getLastUpdater());
        s.tx(() -> s.removeEntity(item, SID));
        assertFalse(s.exists(item));
    }

    @Test
    public void createSetsOnlyWhatIsMissing() {
        // A blank id counts as missing: the service generates a 36-character id and fills created,
        // updated and last updater.
        ServiceItem blank = new ServiceItem(" ", "blank", 1);
        ServiceItem given = new ServiceItem("k1", "given", 2);
        given.setCreated(PRESET);
        Collection<ServiceItem> items = Arrays.asList(blank, given);
        // createEntities hands back the same collection instance it was given.
        assertSame(items, s.tx(() -> s.createEntities(items, SID)));
        assertEquals(36, blank.getId().length());
        assertNotNull(blank.getCreated());
        assertNotNull(blank.getUpdated());
        assertEquals(SID, blank.getLastUpdater());
        // A preset created time survives creation, while the creator is still set to the acting
        // user.
        assertEquals(PRESET, stored("k1").getCreated());
        assertEquals(SID, stored("k1").getCreator());

        ServiceItem anonymous = new ServiceItem("k2", "anonymous", 3);
        anonymous.setCreator("me");
        // With an empty user id, the preset creator "me" is kept and updated stays null.
        s.tx(() -> s.createEntity(anonymous, ""));
        assertEquals("me", stored("k2").getCreator());
        assertNull(stored("k2").getUpdated());

        RunningNumber plain = new RunningNumber();
        // A nanoTime suffix gives each run its own category, so rows left by earlier runs do not
        // clash.
        plain.setCategory("crud-" + System.nanoTime());
        s.tx(() -> s.createEntity(plain, SID));
        // Created with a user id, this entity type still gets no last updater.
        assertNull(plain.getLastUpdater());
        assertTrue(s.exists(plain));
        // exists(null) answers false instead of throwing.
        assertFalse(s.exists(null));
    }

    @Test
    public void updatesOfMissingEntitiesAreRefused() {
        // Both update paths refuse an id with no stored row, throwing EntityRemovalException.
        assertThrows(EntityRemovalException.class, () -> s.tx(() -> s.updateEntity(new ServiceItem("zz", "x", 1), SID)));
        assertThrows(EntityRemovalException.class,
                () -> s.tx(() -> s.updateEntityProperties(new ServiceItem("zz", "x", 1), map("name", "y"), SID)));
    }

    @Test
    public void removesByIdsAndBusinessKey() {
        seed();
        // The unknown id zz, even listed twice, and the unmatched business key kiwi are ignored.
        // The fixture's four rows drop to 2 after removing a and b.
        s.tx(() -> s.removeEntities(ServiceItem.class, Arrays.asList("a", "zz", "zz"), SID));
        s.tx(() -> s.removeEntityByBizKey(ServiceItem.class, "name", "banana", SID));
        s.tx(() -> s.removeEntityByBizKey(ServiceItem.class, "name", "kiwi", SID));
        assertNull(stored("a"));
        assertNull(stored("b"));
        assertEquals(2, s.getEntities(ServiceItem.class, SID).size());
    }

    @Test
    public void flushSendsPendingChangesToTheDatabase() {
        seed();
        assertThrows(PersistenceException.class, () -> s.tx(() -> {
            // Persisting a second row with id "a" fails only once flush sends the insert, so
            // PersistenceException is thrown before fail is reached.
            s.getEntityManager().persist(new ServiceItem("a", "again", 1));
            s.flush();
            fail("flush must reach the duplicate key");
        }));
    }

    @Test
    public void updatesByPropertiesAndDataset() {
        seed();
        // Property values can be strings: "7" is converted to Integer 7 for amount.
        s.tx(() -> s.updateEntityProperties(stored("a"), map("name", "apricot", "amount", "7"), "u2"));
        ServiceItem a = stored("a");
        assertEquals("apricot", a.getName());
        assertEquals(Integer.valueOf(7), a.getAmount());
        assertEquals("u2", a.getLastUpdater());

        // Rows are matched by the id column. The row with id "gone" has no stored entity and is
        // skipped without error, while b gets the new name and last updater but keeps its creator.
        Dataset rows = Dataset.emptyDataset(ITEM, new String[] { "name", "id" });
        rows.addRow(new Object[] { "berry", "b" });
        rows.addRow(new Object[] { "ghost", "gone" });
        s.tx(() -> s.updateEntitiesByDataset(rows, "u3"));
        assertEquals("berry", stored("b").getName());
        assertEquals("u3", stored("b").getLastUpdater());
        assertEquals(SID, stored("b").getCreator());
        // A dataset without an id column is refused with MesException.
        assertThrows(MesException.class,
                () -> s.updateEntitiesByDataset(Dataset.emptyDataset(ITEM, new String[] { "name" }), SID));
    }

    @Test
    public void createsUpdatesAndDeletesAnotherModulesObjects() {
        s.tx(() -> s.createEntityByProperties(new ServiceItem(), map("id", "p", "name", "plum"), SID));
        s.tx(() -> s.createAnotherModuleObj(ITEM, map("id", "q", "name", "plum", "amount", 2), SID));
        assertEquals(SID, stored("p").getLastUpdater());
        assertEquals(Integer.valueOf(2), stored("q").getAmount());
        assertThrows(PzhBaseException.class, () -> s.tx(() -> s.createAnotherModuleObj(ITEM, map("name", "no id"), SID)));

        s.tx(() -> s.updateAnotherModuleObj(ITEM, map("name", "plum"), map("amount", 9), SID));
        List<ServiceItem> plums = s.findEntitiesByProperties(ServiceItem.class, map("amount", 9), SID);
        assertEquals(1, plums.size());
        // Deleting by name removes both plum rows, p and q, leaving the table empty.
        s.tx(() -> s.deleteAnotherModuleObj(ITEM, map("name", "plum"), SID));
        assertTrue(s.getEntities(ServiceItem.class, SID).isEmpty());

        // With an empty user id, the last updater stays null.
        s.tx(() -> s.createEntityByProperties(new ServiceItem(), map("id", "r", "name", "anonymous"), ""));
        assertNull(stored("r").getLastUpdater());
    }
}
