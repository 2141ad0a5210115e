package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;

import java.util.Map;

/**
 * 扩展的SQL服务，支持查询、更新和存储过程调用
 */
public interface ExtendSqlService {


  /**
   * 通用SQL select语句查询
   * 
   * @param sql
   */
  public Dataset queryBySql(final String sql, String sessionId);

  /**
   * 通用SQL select语句带参数分页查询
   * 
   * @param sql
   * @param params
   * @param page
   */

  public Dataset queryBySqlWithParaAndPage(final String sql, final Map<String, ?> params, final Page page, String sessionId);
  /**
   * 通用SQL select语句带参数查询
   * 
   * @param sql
   * @param params
   */
  public Dataset queryBySqlWithPrameters(final String sql, final Map<String, ?> params, String sessionId);
  /**
   * 调用存储过程
   * 
   * @param procedure
   */
  public Boolean callProcedure(final String procedure, String sessionId);
  /**
   * 带参数调用存储过程
   * 
   * @param procedure 存储过程
   * @param params
   * @return 执行结果
   */
  public Dataset callProcedureWithPrameters(final String procedure, final Map<String, ?> params, String sessionId);
  /**
   * 通用SQL dml语句更新
   * 
   * @param sql
   */
  public Boolean updateBySql(final String sql, String sessionId);
  /**
   * 通用SQL dml语句带参数更新
   * 
   * @param sql
   * @param params
   */
  public Boolean updateBySqlWithPrameters(final String sql, final Map<String, ?> params, String sessionId);
}
