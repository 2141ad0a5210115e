/*
 * Declares the base persistence contract over a JPA EntityManager for types bounded by Entity. It
 * covers creating, updating and deleting single entities or collections, looking them up by id,
 * business key or property maps, and running query strings with named parameters. Many reads come
 * in two forms: one returns typed entities or lists, and the other returns a Dataset keyed by an
 * entity-name string. Paging appears both as an int index-and-size pair and as a Page object.
 * Apart from getEntityManager, flush and exists, every method takes a trailing sessionId.
 */
package cn.com.cyrevel.framework.service;

import cn.com.pzhsteel.mes.domain.Entity;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * 基础实体服务，拥有最基础的数据库操作能力。
 */
public interface EntityService {

  /**
   * 获取JPA实体管理器
   */
  public EntityManager getEntityManager();

  /**
   * 创建一个实体
   */
  public <T extends Entity> T createEntity(T entity, String sessionId);

  /**
   * 批量创建实体
   */
  public <T extends Entity> Collection<T> createEntities(Collection<T> entities, String sessionId);

  /**
   * 删除一个实体
   */
  public void removeEntity(Entity entity, String sessionId);

  /**
   * 按ID删除多个实体
   * 
   * @param clazz Entity类型
   * @param ids 实体ID
   */
  public void removeEntities(Class<? extends Entity> clazz, Collection<String> ids, String sessionId);

  /**
   * 删除多个实体
   * 
   * @param entities
   */
  public void removeEntities(Collection<? extends Entity> entities, String sessionId);

  /**
   * 按业务键删除一个实体
   * 
   * @param bizKey
   * @param bizKeyField
   */
  public void removeEntityByBizKey(Class<? extends Entity> clazz, String bizKeyField,
                                   Serializable bizKey, String sessionId);


  /**
   * 更新某个实体
   */
  public <T extends Entity> T updateEntity(T entity, String sessionId);

  /**
   * Batch form of updateEntity; it accepts any Collection and returns the results as a List.
   */
  public <T extends Entity> List<T> updateEntities(Collection<T> entities, String sessionId);

  /**
   * Takes the target entity together with a map of property names to new values, instead of only a
   * modified entity.
   */
  public <T extends Entity> void updateEntityProperties(T entity, Map<String, Object> properties, String sessionId);

  /**
   * Updates from a Dataset rather than entity objects, the write-side counterpart of the
   * Dataset-returning reads.
   */
  public void updateEntitiesByDataset(Dataset datasetValue, String sessionId);

  /**
   * 刷新数据库接口对象
   */
  public void flush();

  /**
   * 按ID获取某个实体
   */
  public <T extends Entity> T getEntity(Class<T> clazz, String id, String sessionId);

  /**
   * Returns every entity of the class as a typed list; getEntitiesAsDataset is the counterpart
   * that takes an entity-name string instead.
   */
  public <T extends Entity> List<T> getEntities(Class<T> clazz, String sessionId);

  /**
   * 按ID获取某个实体，返回为dataset
   *
   * @param entityName Entity类型
   * @param id 实体ID
   */
  public Dataset getEntityAsDataset(String entityName, String id, String sessionId);

  /**
   * 获取某类型的所有实体，返回为dataset
   *
   * @param entityName Entity类型
   */
  public Dataset getEntitiesAsDataset(String entityName, String sessionId);


  /**
   * 按业务键获取某个实体
   * 
   * @param bizKeyField
   * @param bizKey
   */
  public <T extends Entity> T getEntityByBizKey(Class<T> clazz, String bizKeyField, Object bizKey, String sessionId);

  /**
   * 按多个业务属性值获取某个实体
   * 
   * @param bizKeyPropertyValues
   */

  public <T extends Entity> T getEntityByBizKey(Class<T> clazz, 
                                                Map<String, Object> bizKeyPropertyValues,
                                                String sessionId);

  /**
   * 判断实体是否存在
   * 
   * @param entity
   * @return true 存在 false 不存在
   */
  public boolean exists(Entity entity);

  /**
   * 最基础的实体查询方法 用业务属性名和值对进行查询，按AND连接
   */
  public <T extends Entity> List<T> findEntitiesByProperties(Class<T> clazz, Map<String, Object> properties, String sessionId);

  /**
   * 最基础的实体查询方法（支持分页） 用业务属性名和值对进行查询，按AND连接
   * 
   * @param page 分页索引
   * @param pagesize 分页大小
   */
  public <T extends Entity> List<T> findEntitiesByProperties(Class<T> clazz, Map<String, Object> properties,
                                                             int page, int pagesize, String sessionId);

  /**
   * 最基础的实体查询方法 用业务属性名和值对进行查询，按AND连接，返回为dataset
   * 
   * @param entityName 实体名称
   */
  public Dataset findEntitiesAsDatasetByProperties(String entityName,
                                                   Map<String, Object> properties, String sessionId);

  /**
   * 最基础的实体查询方法（支持分页） 用业务属性名和值对进行查询，按AND连接，返回为dataset
   * 
   * @param entityName 实体名称
   * @param properties
   * @param page 分页索引
   * @param pagesize 分页大小
   */
  public Dataset findEntitiesAsDatasetByProperties(String entityName,
                                                   Map<String, Object> properties, int page, int pagesize, String sessionId);

  /**
   * 通用HQL查询
   */
  public <T> List<T> query(String queryString, Map<String, Object> param, String sessionId);

  /**
   * 通用HQL查询（支持分页）
   */
  public <T> List<T> query(String queryString, Map<String, Object> param,
                           int pageindex, int pagesize, String sessionId);

  /**
   * 通用HQL查询（支持分页）
   */
  public <T> List<T> query(String queryString, Map<String, Object> param, Page page, String sessionId);

  /**
   * 通用HQL查询 返回成dataset
   */
  public Dataset queryAsDataset(String hql, Map<String, Object> sqlparams, String sessionId);

  /**
   * 通用HQL查询（支持分页） 返回成dataset
   */
  public Dataset queryAsDataset(String hql, Map<String, Object> sqlparams, int firstResult,
                                int maxResults, String sessionId);

  /**
   * 通用单一结果HQL查询
   */
  public Object getSingleResult(String queryString, Map<String, Object> param, String sessionId);

  /**
   * 获取dataset的元数据
   * 
   * @param jpaQL
   */
  public Dataset getDatasetMeta(String jpaQL, String sessionId);

  /**
   * 获取某类型实体的记录数
   */
  public int getRecordCount(Class<? extends Entity> clazz, Map<String, Object> query, String sessionId);

  /**
   * Names the target entity by string instead of a Class bound by Entity. keys and values are both
   * name-to-value maps: the first selects the records and the second holds what to write.
   */
  void updateAnotherModuleObj(String objectName, Map<String, Object> keys,
                              Map<String, Object> values, String sessionId);

  /**
   * Creates a record of the named entity from a column-to-value map, whereas
   * createEntityByProperties fills a typed entity instance from a property map.
   */
  void createAnotherModuleObj(String entityName, Map<String, Object> columnValueMap, String sessionId);
  
  <T extends Entity> void createEntityByProperties(T entity, Map<String,Object> properties, String sessionId);
  
  /**
   * Deletes by entity name and a keys map, the removal counterpart of updateAnotherModuleObj.
   */
  void deleteAnotherModuleObj(String objectName, Map<String, Object> keys ,String sessionId);
}
