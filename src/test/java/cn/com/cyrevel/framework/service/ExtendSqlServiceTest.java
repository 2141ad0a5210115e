/*
 * Tests the plain-SQL service against a local MySQL test database. The table and stored procedures
 * are created once per class, and the table is refilled with three rows before each test. The
 * tests check named-parameter binding, camel-cased column names with Java types, paged queries
 * with totals, updates, and procedure calls whose out parameters come back as a one-row Dataset.
 */
package cn.com.cyrevel.framework.service;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;
import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExtendSqlServiceTest {
    /**
     * GregorianCalendar months are zero-based; this is the same moment the sql_made procedure
     * returns.
     */
    private static final Date MADE = new GregorianCalendar(2020, 0, 31, 8, 5).getTime();
    private static AbstractExtendSqlService service;

    @BeforeClass
    public static void createSchema() {
        // The anonymous service builds a fresh MySQL data source each time it is asked, and the
        // database is created if absent. init must run before any SQL is sent.
        service = new AbstractExtendSqlService() {
            @Override
            public DataSource getDataSource() {
                MysqlDataSource dataSource = new MysqlDataSource();
                dataSource.setUrl("jdbc:mysql://127.0.0.1:3306/backend_test?createDatabaseIfNotExist=true&useSSL=false");
                dataSource.setUser("root");
                return dataSource;
            }
        };
        service.init();
        // Each object is dropped before it is created, so setup can rerun. The procedures double
        // an in value into an out value, insert a row with qty 9, and return a fixed datetime.
        for (String sql : new String[] {"drop table if exists sql_item",
                "create table sql_item (item_name varchar(20), qty int, big_no bigint, price double, made_at datetime)",
                "drop procedure if exists sql_double", "create procedure sql_double(in a int, out b int) set b = a * 2",
                "drop procedure if exists sql_add", "create procedure sql_add() insert into sql_item (qty) values (9)",
                "drop procedure if exists sql_made", "create procedure sql_made(out t datetime) set t = '2020-01-31 08:05:00'"}) {
            service.updateBySql(sql, null);
        }
    }

    @Before
    public void fill() {
        service.updateBySql("delete from sql_item", null);
        // One map is reused: each put overwrites the previous row's value. Row i gets qty i, big i
        // × 10000000000 and price i + 0.5.
        Map<String, Object> row = new HashMap<>();
        for (int i = 1; i <= 3; i++) {
            row.put("name", "item" + i);
            row.put("qty", i);
            row.put("big", 10000000000L * i);
            row.put("price", i + 0.5);
            row.put("made", MADE);
            assertTrue(service.updateBySqlWithPrameters(
                    "insert into sql_item values (:name, :qty, :big, :price, :made)", row, null));
        }
    }

    @Test
    public void queriesTypedCamelCasedColumns() {
        Dataset result = service.queryBySql("select * from sql_item order by qty", null);
        // snake_case columns become camelCase names, and SQL types map to Java classes: varchar to
        // String, int to Integer, bigint to Long, double to Double, datetime to Date.
        assertArrayEquals(new String[] {"itemName", "qty", "bigNo", "price", "madeAt"}, result.getPropNames());
        assertArrayEquals(new Class<?>[] {String.class, Integer.class, Long.class, Double.class, Date.class},
                result.getPropTypes());
        assertEquals(3, result.getRowCount());
        // Row 1 is qty 2: big 20000000000 and price 2.5.
        Object[] row = result.getRow(1);
        assertEquals(2, row[1]);
        assertEquals(20000000000L, row[2]);
        assertEquals(2.5, row[3]);
        assertEquals(MADE.getTime(), ((Date) row[4]).getTime());
    }

    @Test
    public void bindsNamedParametersOutsideQuotes() {
        Map<String, Object> params = Collections.singletonMap("qty", 2);
        // The ':qty' inside quotes stays literal text, while both unquoted :qty markers bind to 2.
        // qty >= 2 keeps item2 and item3, so row 1 is "item3:qty".
        Dataset result = service.queryBySqlWithPrameters(
                "select concat(item_name, ':qty') as label from sql_item where qty >= :qty or big_no = :qty order by qty",
                params, null);
        assertEquals("label", result.getPropNames()[0]);
        assertEquals(2, result.getRowCount());
        assertEquals("item3:qty", result.getCellValue(1, 0));
        // A named parameter with no value in the map raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.queryBySqlWithPrameters(
                "select * from sql_item where qty = :qty and price = :price", params, null));
    }

    @Test
    public void pagesRowsAndCountsTotal() {
        Map<String, Object> params = Collections.singletonMap("qty", 1);
        String sql = "select item_name, qty from sql_item where qty >= :qty order by qty";
        // Page 1 of size 1 is the second row, item2, and the total counts all 3 matches. Page 5
        // lies past the data and reports a total of 0.
        Dataset page = service.queryBySqlWithParaAndPage(sql, params, new Page(1, 1), null);
        assertEquals(1, page.getRowCount());
        assertEquals("item2", page.getCellValue(0, "itemName"));
        assertEquals(3, page.getTotalCount());
        assertEquals(0, service.queryBySqlWithParaAndPage(sql, params, new Page(5, 1), null).getTotalCount());
        // With a group by, the total counts the grouped rows: 3 qty values.
        String grouped = "select qty, (select count(*) from sql_item) n from sql_item where qty >= :qty group by qty";
        assertEquals(3, service.queryBySqlWithParaAndPage(grouped, params, new Page(0, 1), null).getTotalCount());
    }

    @Test
    public void updatesAndCallsProcedures() {
        // Only the qty 1 row survives and is renamed "one", then the procedure adds a row with qty
        // 9 and no name, giving 2 rows.
        assertTrue(service.updateBySql("delete from sql_item where qty > 1", null));
        assertTrue(service.updateBySqlWithPrameters("update sql_item set item_name = :name",
                Collections.singletonMap("name", "one"), null));
        assertTrue(service.callProcedure("{call sql_add()}", null));
        Dataset rows = service.queryBySql("select item_name, qty from sql_item order by qty", null);
        assertEquals("one", rows.getCellValue(0, 0));
        assertEquals(9, rows.getCellValue(1, 1));
        assertEquals(2, rows.getRowCount());

        Map<String, Object> params = new HashMap<>();
        params.put("a", 21);
        params.put("b", 0);
        // ":<b" marks b as an out parameter. The result is one row with one column per out
        // parameter: 21 × 2 = 42 as an Integer.
        Dataset out = service.callProcedureWithPrameters("{call sql_double(:a, :<b)}", params, null);
        assertArrayEquals(new String[] {"b"}, out.getPropNames());
        assertEquals(Integer.class, out.getPropTypes()[0]);
        assertEquals(1, out.getRowCount());
        assertEquals(42, out.getCellValue(0, 0));
        // The Date passed for t is replaced by the procedure's output.
        Dataset made = service.callProcedureWithPrameters("{call sql_made(:<t)}", Collections.singletonMap("t", new Date()), null);
        assertEquals(MADE.getTime(), ((Date) made.getCellValue(0, 0)).getTime());
    }
}
