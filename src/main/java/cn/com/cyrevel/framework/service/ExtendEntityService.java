/*
 * Extends EntityService with queries driven by QuerySettings, each list query paired with a count
 * query: find with getCount and findByOr with getOrCount. It also adds a bulk delete by property
 * map that returns the affected row count, and property lookups paged by a Page object.
 * AbstractExEntityService implements all of them.
 */
package cn.com.cyrevel.framework.service;

import cn.com.pzhsteel.mes.domain.AbstractEntity;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;

import java.util.List;
import java.util.Map;

/**
 * find, findByOr and findByProperties return a raw List, while findEntitiesByProperties returns
 * List<T>; the implementation builds the latter as findByProperties with fields set to null.
 */
public interface ExtendEntityService extends EntityService {
    /**
     * 根据querySettings对象查询
     * 
     * @param querySettings
     */
    public <T extends AbstractEntity> List find(QuerySettings<T> querySettings, String sessionId);
    
    /**
     * 根据querySettings对象查询 querySettings里面带的参数为或者关系
     * @param querySettings
     */
    public <T extends AbstractEntity> List findByOr(QuerySettings<T> querySettings, String sessionId);
    
    /**
     * 根据querySettings对象查询记录数
     * 
     * @param querySettings
     */
    public <T extends AbstractEntity> int getCount(QuerySettings<T> querySettings, String sessionId);
    
    /**
     * 根据querySettings对象查询记录数 querySettings里面带的参数为或者关系
     * @param querySettings
     */
    public <T extends AbstractEntity> int getOrCount(QuerySettings<T> querySettings, String sessionId);
    
  /**
   * 根据对象的属性批量删除（多个条件为和关系）
   * 
   * @param clazz
   * @param properties
   */
  public <T extends AbstractEntity> int removeByProperties(Class<T> clazz, Map<String, Object> properties, String sessionId);

  /**
   * 根据业务属性名和值对进行查询，多个条件按and连接
   * 
   * @param properties
   */
  public <T extends AbstractEntity> List<T> findEntitiesByProperties(Class<T> clazz, Map<String, Object> properties, Page page, String sessionId);
  
  /**
   * 根据业务属性名和值对进行查询，多个条件按and连接
   * 
   * @param properties
   * @param fields
   * @param page
   */
  public <T extends AbstractEntity> List findByProperties(Class<T> clazz, Map<String, Object> properties, Page page, String[] fields, String sessionId);
}
