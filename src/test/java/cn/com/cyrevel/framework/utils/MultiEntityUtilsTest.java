/*
 * Checks that MultiEntityUtils builds HQL select, count and sum statements over the entities in
 * TYPES, where t is Item and n is Node. It also checks that field names of the form alias_property
 * become alias.property, are filtered to one entity, or are refused. The criterions, ds and TYPES
 * fixtures come from QuerySettingsUtilsTest.
 */
package cn.com.cyrevel.framework.utils;

import static cn.com.cyrevel.framework.utils.MultiEntityUtils.*;
import static cn.com.cyrevel.framework.utils.QuerySettingsUtilsTest.*;
import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.domain.Item;
import cn.com.cyrevel.framework.domain.Node;
import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.mes.domain.Entity;

import org.junit.Test;

public class MultiEntityUtilsTest {
    @Test
    public void statementsFromQueryDataset() {
        Dataset query = criterions("eq", "n_id", "a");
        String tables = getTablaSql(TYPES);
        String where = QuerySettingsUtils.getWhereSqlFromQueryDataset(query, TYPES);
        String from = " from " + Item.class.getName() + " as t," + Node.class.getName() + " as n";
        // t_name and n_name become t.name and n.name, and the unaliased id becomes t.id under
        // Item's alias. The where fragment follows " where " and the ordering follows " order by
        // ".
        assertEquals("select t.name,n.name,t.id" + from + " where n.id='a'  order by t.name",
                createFindSql(getSqlFieldsToString(query, TYPES, Item.class), tables, where, "t.name").toString());
        assertEquals("select count(t)" + from + " where n.id='a' ", createCountSql(Item.class, tables, where, TYPES).toString());
        // Sum fields are separated by semicolons. An empty where string, or a null one, adds no
        // where clause.
        assertEquals("select sum(t.amount),sum(n.sequence)" + from, createSumSql("t_amount;n_sequence", tables, "").toString());
        assertEquals("select t.id" + from, createFindSql("t.id", tables, null, "").toString());
    }

    @Test
    public void fieldsAreCheckedAndFiltered() {
        // Only Item's fields are kept, with the alias removed. n_name belongs to the other alias
        // and t_nope is not a property, while the unaliased amount is kept.
        assertArrayEquals(new String[] { "name", "amount" },
                getValidEntityFields(Item.class, new String[] { "t_name", "n_name", "amount", "t_nope" }, TYPES));
        assertEquals("t.name = n.id", convertToSqlString("t_name = n_id", TYPES));
        assertNull(getSqlFields(ds("fields", (Object) null), TYPES, Item.class));
        // Each field must throw PzhBaseException: an unknown alias, trailing SQL, an empty path
        // segment, an empty property, and a bare name with no alias.
        for (String bad : new String[] { "x_name", "t_name or 1=1", "t_a..b", "t_", "name" }) {
            try {
                dealFields(new String[] { bad }, TYPES, Item.class);
                fail(bad);
            } catch (PzhBaseException expected) {
            }
        }
        try {
            // Entity is not one of the classes in TYPES, so no alias can be found for it.
            getAlias(Entity.class, TYPES);
            fail();
        } catch (PzhBaseException expected) {
        }
    }
}
