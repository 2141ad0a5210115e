/*
 * Implements ExtendSqlService by delegating each query, update and procedure call to one
 * ExtendJdbcTemplate, which init builds from the subclass's DataSource.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.jdbc.ExtendJdbcTemplate;
import cn.com.cyrevel.framework.query.Page;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

public abstract class AbstractExtendSqlService implements ExtendSqlService {
  /**
   * Stays null until init runs, so every service method depends on init having been called first.
   */
  protected ExtendJdbcTemplate extendJdbcTemplate;

  public abstract DataSource getDataSource();

  /**
   * 初始化extendJdbcTemplate
   */
  @PostConstruct
  public void init() {
    // The DataSource is fetched here rather than in a constructor, so a subclass may return one
    // that was injected before @PostConstruct runs.
    extendJdbcTemplate = new ExtendJdbcTemplate(getDataSource());
  }

  @Override
  public Dataset queryBySql(String sql, String sessionId) {
    // An empty map stands in for no parameters, and queryBySqlWithPrameters then passes a null
    // Page, so no paging applies.
    return queryBySqlWithPrameters(sql, new HashMap<String, Object>(),sessionId);
  }

  @Override
  public Dataset queryBySqlWithParaAndPage(String sql, Map<String, ?> params, Page page, String sessionId) {
    return (Dataset) extendJdbcTemplate.query(sql, params, page);
  }

  @Override
  public Dataset queryBySqlWithPrameters(String sql, Map<String, ?> params, String sessionId) {
    return (Dataset) extendJdbcTemplate.query(sql, params, null);
  }

  @Override
  public Boolean callProcedure(String procedure, String sessionId) {
    return (Boolean) extendJdbcTemplate.call(procedure);
  }

  @Override
  public Dataset callProcedureWithPrameters(String procedure, Map<String, ?> params, String sessionId) {
    return (Dataset) extendJdbcTemplate.call(procedure, params);
  }

  @Override
  public Boolean updateBySql(String sql, String sessionId) {
    return extendJdbcTemplate.execute(sql);
  }

  @Override
  public Boolean updateBySqlWithPrameters(String sql, Map<String, ?> params, String sessionId) {
    // Null or empty params route to the plain execute(sql).
    if (params == null || params.size() == 0) {
      return updateBySql(sql, sessionId);
    }
    return extendJdbcTemplate.execute(sql, params);
  }
}
