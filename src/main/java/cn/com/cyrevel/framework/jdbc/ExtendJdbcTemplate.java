/*
 * JDBC template that accepts SQL with named parameters. Each method parses the statement, replaces
 * the named placeholders with positional ones and builds the value array from the map. It then
 * passes a statement creator, setter and extractor to the base template's execute, query or call.
 * Queries become a Dataset through MesDatasetSqlExtractor, which can cut a page out of the rows.
 * Procedure calls become a one-row Dataset of output values through MesDatasetProcExtractor.
 */
package cn.com.cyrevel.framework.jdbc;

import cn.com.pzhsteel.mes.jdbc.AbstractJdbcTemplate;
import cn.com.pzhsteel.mes.jdbc.DataAccessException;
import cn.com.pzhsteel.mes.jdbc.MapSqlParameterSource;
import cn.com.pzhsteel.mes.jdbc.NamedParameterUtils;
import cn.com.pzhsteel.mes.jdbc.ParsedSql;
import cn.com.pzhsteel.mes.jdbc.PreparedStatementCallback;
import cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementCallback;
import cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementCreator;
import cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementSetter;
import cn.com.pzhsteel.mes.jdbc.creator.MesPreparedStatementCreator;
import cn.com.pzhsteel.mes.jdbc.creator.MesPreparedStatementSetter;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.jdbc.creator.MesDatasetProcExtractor;
import cn.com.cyrevel.framework.jdbc.creator.MesDatasetSqlExtractor;
import cn.com.cyrevel.framework.query.Page;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class ExtendJdbcTemplate extends AbstractJdbcTemplate {
    public ExtendJdbcTemplate() {
        super();
    }

    public ExtendJdbcTemplate(DataSource dataSource) {
        super();
        setDataSource(dataSource);
    }

    /**
     * The base execute's result is discarded, so this returns true whenever the call does not
     * throw.
     */
    public Boolean execute(String sql, Map<String, ?> paramMap) {
        ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
        MapSqlParameterSource msps = new MapSqlParameterSource(paramMap);
        String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, msps);
        Object[] params = NamedParameterUtils.buildValueArray(parsedSql, msps);
        execute(new MesPreparedStatementCreator(sqlToUse), new MesPreparedStatementSetter(params));
        return true;
    }

    public Boolean execute(String sql) {
        // The SQL runs exactly as given: named placeholders are not replaced here. The callback
        // returns true whatever ps.execute reports.
        return execute(new MesPreparedStatementCreator(sql), new PreparedStatementCallback<Boolean>() {
            @Override
            public Boolean doInPreparedStatement(PreparedStatement ps) throws SQLException {
                ps.execute();
                return true;
            }
        });
    }

    /**
     * Returns the Dataset cast to the caller's T. With a page, the extractor keeps only that
     * page's rows and a second count query fills the total. With a null page, every row comes back
     * and no count query runs.
     */
    public <T> T query(String sql, Map<String, ?> paramMap, Page page) throws DataAccessException {
        ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
        MapSqlParameterSource msps = new MapSqlParameterSource(paramMap);
        String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, msps);
        Object[] params = NamedParameterUtils.buildValueArray(parsedSql, msps);
        Dataset result = query(new MesPreparedStatementCreator(sqlToUse), new MesPreparedStatementSetter(params), new MesDatasetSqlExtractor<Dataset>(page));
        // The count runs only when the returned page has rows, so an empty result or a page past
        // the end leaves the total unset. The nested query passes a null page, so it never
        // triggers another count.
        if (page != null && result.getRowCount() > 0) {
            // Counts the rows of the whole query, so "select a from t where x = :x" becomes
            // "select count(*) from (select a from t where x = :x) count_table"; subqueries in the
            // select list and grouped queries are counted as the rows they give.
            StringBuilder totalCountSql = new StringBuilder("select count(*) from (").append(sql).append(") count_table");
            Dataset countResult = (Dataset) query(totalCountSql.toString(), paramMap, null);
            // The single count cell is converted through its string form, so a numeric driver
            // value that prints as "42" becomes the Integer 42.
            result.setTotalCount(Integer.valueOf(String.valueOf(countResult.getCellValue(0, 0))));
        }
        return (T) result;
    }

    public <T> T call(String procedure) {
        // No parameters are bound; the default callback decides what T holds.
        return call(new MesCallableStatementCreator(procedure), new MesCallableStatementCallback<T>());
    }

    public <T> T call(String procedure, Map<String, ?> paramMap) {
        ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(procedure);
        MapSqlParameterSource msps = new MapSqlParameterSource(paramMap);
        String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, msps);
        Object[] params = NamedParameterUtils.buildValueArray(parsedSql, msps);
        // The markers from the parse go to the setter along with the values. The extractor gets
        // the same values and ParsedSql, so its indexes line up with the placeholders.
        List<String> astrict = NamedParameterUtils.buildAstrictList(parsedSql);

        return call(new MesCallableStatementCreator(sqlToUse), new MesCallableStatementSetter(params, astrict), new MesDatasetProcExtractor<T>(params, parsedSql));
    }


}
