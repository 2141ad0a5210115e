// Stand-in for cn.com.pzhsteel.mes.jdbc.AbstractJdbcTemplate: runs statements on a connection taken per call.
package cn.com.pzhsteel.mes.jdbc;

import cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementCallback;
import cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementCreator;
import cn.com.pzhsteel.mes.jdbc.creator.MesCallableStatementSetter;
import cn.com.pzhsteel.mes.jdbc.creator.MesPreparedStatementCreator;
import cn.com.pzhsteel.mes.jdbc.creator.MesPreparedStatementSetter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Each call takes its own connection from the data source and closes it afterwards; a SQLException
 * is rethrown as DataAccessException.
 */
public abstract class AbstractJdbcTemplate {
    private DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public <T> T execute(MesPreparedStatementCreator psc, PreparedStatementCallback<T> action) throws DataAccessException {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = psc.createPreparedStatement(con)) {
            return action.doInPreparedStatement(ps);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    public void execute(MesPreparedStatementCreator psc, final MesPreparedStatementSetter pss) throws DataAccessException {
        execute(psc, new PreparedStatementCallback<Boolean>() {
            @Override
            public Boolean doInPreparedStatement(PreparedStatement ps) throws SQLException {
                pss.setValues(ps);
                return ps.execute();
            }
        });
    }

    public <T> T query(MesPreparedStatementCreator psc, final MesPreparedStatementSetter pss, final ResultSetExtractor<T> rse) throws DataAccessException {
        return execute(psc, new PreparedStatementCallback<T>() {
            @Override
            public T doInPreparedStatement(PreparedStatement ps) throws SQLException {
                pss.setValues(ps);
                try (ResultSet rs = ps.executeQuery()) {
                    return rse.extractData(rs);
                }
            }
        });
    }

    public <T> T call(MesCallableStatementCreator csc, MesCallableStatementCallback<T> action) throws DataAccessException {
        try (Connection con = dataSource.getConnection();
             CallableStatement cs = csc.createCallableStatement(con)) {
            return action.doInCallableStatement(cs);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /**
     * Sets the parameters, executes the call, then lets the extractor read the results.
     */
    public <T> T call(MesCallableStatementCreator csc, MesCallableStatementSetter css, CallableStatementExtractor<T> cse) throws DataAccessException {
        try (Connection con = dataSource.getConnection();
             CallableStatement cs = csc.createCallableStatement(con)) {
            css.setValues(cs);
            cs.execute();
            return cse.extractData(cs);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }
}
