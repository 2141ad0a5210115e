/*
 * Gives subclasses a generic JPA create, read, update, delete and query service; a subclass only
 * supplies the EntityManager. The create and update paths validate the entity, stamp audit fields
 * with the current user fetched from the HTTP user service, then persist or merge it. Lookups
 * either build "o.prop = :prop" JPQL from a property map, with names checked by
 * checkQualifiedName, or run caller-supplied JPQL. The Dataset variants turn query results into
 * tables, with columns taken from the JPQL projection metadata. getDatasetMeta and
 * createQueryResults must produce the same column layout.
 */
package cn.com.cyrevel.framework.service;

import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.mes.EntityRemovalException;
import cn.com.pzhsteel.mes.EntityRetrieveException;
import cn.com.pzhsteel.mes.MesException;
import cn.com.cyrevel.framework.datatype.DataType;
import cn.com.pzhsteel.mes.domain.Entity;
import cn.com.pzhsteel.mes.domain.ValueObject;
import cn.com.cyrevel.framework.dataset.BeanUtils;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.pzhsteel.utils.jpql.CanonicQueryTargetResolver;
import cn.com.pzhsteel.utils.jpql.JPQLUtils;
import cn.com.pzhsteel.utils.jpql.ProjectionDescription;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.interfaces.BaseEntityFeature;
import cn.com.cyrevel.framework.query.Page;

import com.cyrevel.httpclient.common.ToriHttpInvokeConstant;
import com.cyrevel.httpclient.invoke.ToriInvokeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

/**
 * 实体类对应的service基类。<br>
 * 可以定义共通的方法。<br>
 * 子类可以继承此类。<br>
 */
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public abstract class AbstractEntityService implements EntityService {

	/*******************接口层定义的方法*****************************/
	public abstract EntityManager getEntityManager();

	/**
	 * Logs before validating, so a null entity fails at the toString call. A null or blank id is
	 * replaced by a random UUID, and a missing creation date is set to now. Creator, last updater
	 * and update time are set only for BaseEntityFeature entities, and only when the current-user
	 * call returns at least one row; otherwise those fields keep whatever the caller set.
	 */
	public <T extends Entity> T createEntity(T entity, String sessionId) {
		LogUtils.getSingleton().info(
				"+++++++++++++++++create entity: " + entity.toString());

		// 实体检查
		entity.validate();

		// 确保实体有正确的id
		String id = entity.getId();
		if (id == null || id.trim().isEmpty()) {
			entity.setId(UUID.randomUUID().toString());
		}

		// 创建时间
		Date date = entity.getCreated();
		Date currentDate = new Date();
		if (date == null) {
			entity.setCreated(currentDate);
		}

		if (BaseEntityFeature.class.isInstance(entity)) {
			BaseEntityFeature newEntity = (BaseEntityFeature) entity;
			// 从用户模块获取当前用户
			Dataset result = userServiceInvoke("/read/current", sessionId, null);
			if (result != null && result.getRowCount() > 0) {
				newEntity.setUpdated(currentDate);
				newEntity.setCreator((String) result.getCellValue(0, "id"));
				newEntity.setLastUpdater((String) result.getCellValue(0, "id"));
			}
		}
		// 持久化到数据库
		this.getEntityManager().persist(entity);

		return entity;
	}

	/**
	 * Entities are created one by one in the collection's iteration order. The same collection is
	 * returned, so callers see the ids and dates set by createEntity on their own objects.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> Collection<T> createEntities(
			Collection<T> entities, String sessionId) {
		for (Entity entity : entities) {
			createEntity(entity, sessionId);
		}
		return entities;
	}

	/**
	 * 删除实体的逻辑，确保实体的id在实体模型里已经设置，否则将不能有效删除<br>
	 * 
	 * @param value
	 *            待删除的实体
	 */
	public void removeEntity(Entity value, String sessionId) {
		// Removal goes by class and id only, so an entity whose id was never set, or that is not
		// stored, is quietly left alone rather than raising an error.
		LogUtils.getSingleton().info(
				"+++++++++++++++++remove entity: " + value.toString());

		// 利用id删除
		this.removeEntity(value.getClass(), value.getId(), sessionId);
	}

	public void removeEntities(Class<? extends Entity> entityClass,
			Collection<String> ids, String sessionId) {
		for (String id : ids) {
			this.removeEntity(entityClass, id, sessionId);
		}
	}

	public void removeEntities(Collection<? extends Entity> values,
			String sessionId) {
		for (Entity entity : values) {
			this.removeEntity(entity, sessionId);
		}
	}

	/**
	 * find returns the managed instance, which is what remove needs; a detached object passed
	 * straight to remove would not be accepted. A missing row is skipped without error.
	 */
	@SuppressWarnings("unchecked")
    private void removeEntity(Class<? extends Entity> entityClass,
			String id, String sessionId) {

		Object entity = this.getEntityManager().find(entityClass, id);

		if (entity != null) {
			this.getEntityManager().remove(entity);
		}
	}
	
	/**
	 * A duplicate business key makes getEntityByBizKey throw MesException before anything is
	 * removed.
	 */
	public void removeEntityByBizKey(Class<? extends Entity> entityClass,
			String bizKey, Serializable bizKeyValue, String sessionId){
		//获取实体
		Entity entity = getEntityByBizKey(entityClass, bizKey, bizKeyValue, sessionId);
		//通过id删除；没有对应实体时不删除
		if (entity != null) {
			removeEntity(entity, sessionId);
		}
	}

	/**
	 * Throws if no row with this class and id exists. Fetching the stored copy lets the creator
	 * and creation date survive even when the incoming object has them blank or changed.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> T updateEntity(T entity, String sessionId) {
		if (!exists(entity)) {
			throw new EntityRemovalException("要更新的实体不存在！");
		}
		LogUtils.getSingleton().info(
				"+++++++++++++++++ update entity: " + entity.toString());

		// 实体校验
		entity.validate();

		// 为保持对象的内部属性,需要先retrieve对象
		T storedEntity = (T) this.getEntityManager().find(entity.getClass(),
				entity.getId());

		// The last updater is read straight from row 0 of the current-user result, with no
		// row-count check here.
		Dataset result = userServiceInvoke("/read/current", sessionId, null);

		entity.setLastUpdater((String) result.getCellValue(0, "id"));

		// For BaseEntityFeature entities the update time is always set to now. Creator and
		// creation date come from the stored copy, with the current user and now as fallbacks when
		// no stored copy was found.
		if (BaseEntityFeature.class.isInstance(entity)) {
			BaseEntityFeature baseEntity = (BaseEntityFeature) entity;
			BaseEntityFeature storedBaseEntity = (BaseEntityFeature) storedEntity;
			// 设置最后更新时间为当前时间
			baseEntity.setUpdated(new Date());
			// 更新创建者
			baseEntity
					.setCreator(storedBaseEntity != null ? storedBaseEntity
							.getCreator() : (String) result.getCellValue(0,
							"id"));
			// 创建时间
			baseEntity.setCreated(storedBaseEntity != null ? storedBaseEntity
					.getCreated() : new Date());
			LogUtils.getSingleton().info("更新实体时做的修改");
		}

		// merge returns the managed instance; the object passed in stays detached, so callers
		// should keep using the returned value.
		return this.getEntityManager().merge(entity);
	}

	/**
	 * The result list keeps the input order and holds the merged instances, not the objects passed
	 * in.
	 */
	public <T extends Entity> List<T> updateEntities(Collection<T> entities,
			String sessionId) {
		List<T> results = new ArrayList<T>();
		for (T entity : entities) {
			results.add(updateEntity(entity, sessionId));
		}
		return results;
	}

	/**
	 * 根据属性设置，创建对应的实例到数据库。<br>
	 * 
	 * @param props
	 *            [属性名、属性值]<br>
	 */
	public <T extends Entity> void createEntityByProperties(T entity,
			Map<String, Object> props, String sessionId) {
		// Unlike createEntity, no id, creation date or creator is filled in here; only the map
		// values and the last updater are applied before persist.
		LogUtils.getSingleton().info(
				"+++++++++++++++++ create update: " + entity.toString());
		// 设置属性
		BeanUtils entityUtils = new BeanUtils(entity);
		entityUtils.setPropValues(props, false);

		// 实体检查
		entity.validate();

		// 设置最后更新者：从用户模块获取当前用户
		Dataset user = userServiceInvoke("/read/current", sessionId, null);
		if (user != null && user.getRowCount() > 0) {
			entity.setLastUpdater((String) user.getCellValue(0, "id"));
		}

		// 持久化到数据库
		this.getEntityManager().persist(entity);
	}

	/**
	 * Same existence check as updateEntity, but only the last updater is stamped. The merged
	 * instance is not returned.
	 */
	public <T extends Entity> void updateEntityProperties(T entity,
			Map<String, Object> props, String sessionId) {
		if (!exists(entity)) {
			throw new EntityRemovalException("要更新的实体不存在！");
		}

		LogUtils.getSingleton().info(
				"+++++++++++++++++update entity: " + entity.toString());
		// 更新属性
		BeanUtils entityUtils = new BeanUtils(entity);
		entityUtils.setPropValues(props, false);

		// 实体检查
		entity.validate();

		// 设置最后更新者：从用户模块获取当前用户
		Dataset user = userServiceInvoke("/read/current", sessionId, null);
		if (user != null && user.getRowCount() > 0) {
			entity.setLastUpdater((String) user.getCellValue(0, "id"));
		}

		// 更新
		this.getEntityManager().merge(entity);
	}

	/**
	 * 使用dataset形式来更新已有实体的信息。<br>
	 * 
	 * @param dataset
	 *            必须包含id属性。<br>
	 */
	public void updateEntitiesByDataset(Dataset dataset, String sessionId) {
		// The dataset's bean name must resolve to an entity class. Every column, id included, is
		// copied onto the loaded entity, so column names must be property names.
		String entityName = dataset.getBeanName();
		Class<? extends Entity> entityClass = (Class<? extends Entity>) BeanUtils
				.getClass(entityName);

		String[] columnNames = dataset.getPropNames();

		// 校验是否包含id属性
		if (notContains(columnNames, "id")) {
			throw new MesException("数据集中不包含ID");
		}

		List<Entity> entities = new ArrayList<Entity>();
		Object[] propValues;
		// Rows whose id matches no stored entity are skipped. For example, three rows with one
		// unknown id give two updates.
		for (int rowIndex = 0; rowIndex < dataset.getRowCount(); rowIndex++) {
			String id = (String) dataset.getCellValue(rowIndex, "id");
			Entity entity = this.getEntity(entityClass, id, sessionId);
			if (entity == null) {
				continue;
			}

			BeanUtils entityUtils = new BeanUtils(entity);

			// 设置属性
			propValues = dataset.getRow(rowIndex);
			for (int columnIndex = 0; columnIndex < dataset.getColumnCount(); columnIndex++) {
				entityUtils.setPropValue(columnNames[columnIndex],
						propValues[columnIndex]);
			}

			// 设置最后更新者
			entity.setLastUpdater(sessionId);

			entities.add(entity);
		}

		this.updateEntities(entities, sessionId);
	}
	
	/**
	 * The match is exact and case-sensitive, so a column "ID" does not satisfy a check for "id".
	 */
	private boolean notContains(String[] columnNames, String bizKeyName){
		for(String columnName: columnNames){
			if(columnName.equals(bizKeyName)){
				return false;
			}
		}
		return true;
	}


	/*******************接口层定义的方法*****************************/

	public void flush() {
		// Pushes pending persist, merge and remove operations to the database within the current
		// transaction.
		this.getEntityManager().flush();
	}

	/**
	 * Returns null when no row has this id.
	 */
	public <T extends Entity> T getEntity(Class<T> entityClass, String id, String sessionId) {
		return this.getEntityManager().find(entityClass, id);
	}

	/**
	 * The fully qualified class name is used as the JPQL entity name.
	 */
	public <T extends Entity> List<T> getEntities(Class<T> classType, String sessionId) {
		return this.getEntityManager()
				.createQuery(
						"SELECT c FROM " + classType.getName() + " c")
				.getResultList();
	}

	/**
	 * Unlike getEntity, this throws on a null id or a missing row instead of returning null.
	 */
	public Dataset getEntityAsDataset(String entityName, String id, String sessionId) {
		if (id == null) {
			throw new EntityRetrieveException("没有提供有效的ID！");
		}

		Class<?> entityClass = BeanUtils.getClass(entityName);

		Entity entity = (Entity) this.getEntityManager().find(entityClass, id);
		if (entity == null) {
			throw new EntityRetrieveException("不存在ID为" + id + "的"
					+ entityName + "实体。");
		}

		return Dataset.fromEntity(entity);
	}

	/**
	 * The name is checked before it is concatenated into the JPQL. An empty result gives an empty
	 * dataset for that entity name rather than null.
	 */
	public Dataset getEntitiesAsDataset(String entityName, String sessionId) {

		List<? extends Entity> results = this.getEntityManager()
				.createQuery("SELECT c FROM " + checkQualifiedName(entityName) + " c")
				.getResultList();

		if (results.isEmpty()) {
			return Dataset.emptyDataset(entityName);
		}

		return Dataset.fromEntities(results);
	}
	
	/**
	 * Returns null when nothing matches and throws MesException on more than one match. The key
	 * name is checked by createEntityQueryByProperties.
	 */
	public <T extends Entity> T getEntityByBizKey(Class<T> entityClass, String bizKey, Object bizKeyValue, String sessionId){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(bizKey, bizKeyValue);
		Query query = createEntityQueryByProperties(entityClass.getName(), param);
		List<T> list = query.getResultList();
		if(list == null || list.isEmpty()){
			return null;
		}else{
			if(list.size() > 1){
				throw new MesException("业务键" + bizKey + "有重复");
			}else{
				return list.get(0);
			}
		}
	}
	
	/**
	 * Every map entry becomes an equality condition joined with "and". An empty map leaves the
	 * query text ending in "where " with no condition.
	 */
	@SuppressWarnings("unchecked")
    public <T extends Entity> T getEntityByBizKey(Class<T> entityClass, Map<String, Object> bizKey, String sessionId) {
		
		Query query = createEntityQueryByProperties(entityClass.getName(), bizKey);
		
		List<T> list = query.getResultList();
		
		if(list.size() > 1)
			throw new MesException("业务键有重复");
		
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * A null entity counts as absent. A non-null entity with a null id reaches find, which JPA
	 * rejects with IllegalArgumentException.
	 */
	public boolean exists(Entity entity) {
		if (entity == null) {
			return false;
		} else {
			return this.getEntityManager().find(entity.getClass(), entity.getId()) != null;
		}
	}

	public <T extends Entity> List<T> findEntitiesByProperties(
			Class<T> classType, Map<String, Object> props, String sessionId) {
		Query query = createEntityQueryByProperties(classType.getName(), props);
		return query.getResultList();
	}

	/**
	 * firstResult is a zero-based row offset and maxResults caps the row count, both applied by
	 * the database query.
	 */
	public <T extends Entity> List<T> findEntitiesByProperties(
			Class<T> classType, Map<String, Object> props, int firstResult,
			int maxResults, String sessionId) {
		Query query = createEntityQueryByProperties(classType.getName(), props);
		return query.setFirstResult(firstResult).setMaxResults(maxResults)
				.getResultList();
	}

	/**
	 * An empty match gives an empty dataset for the entity name instead of null.
	 */
	public Dataset findEntitiesAsDatasetByProperties(String entityName,
			Map<String, Object> props, String sessionId) {
		Query query = createEntityQueryByProperties(entityName, props);
		List<? extends Entity> results = query.getResultList();

		if (results.isEmpty()) {
			return Dataset.emptyDataset(entityName);
		}

		return Dataset.fromEntities(results);
	}

	public Dataset findEntitiesAsDatasetByProperties(String entityName,
			Map<String, Object> props, int firstResult, int maxResults, String sessionId) {
		Query query = createEntityQueryByProperties(entityName, props);
		List<? extends Entity> results = query.setFirstResult(firstResult)
				.setMaxResults(maxResults).getResultList();

		if (results.isEmpty()) {
			return Dataset.emptyDataset(entityName);
		}

		return Dataset.fromEntities(results);
	}

	@SuppressWarnings("unchecked")
	private Query createEntityQueryByProperties(String entityName,
			Map<String, Object> props) {
		// Declared outside the try so the catch can log the partial query text.
		String qlString = null;
		try {
			// 为属性设置拼接条件
			String[] criteria = new String[props.size()];
			int i = 0;
			// Each key is both the property path and the parameter name. For example, entity Foo
			// with {code: "A1", status: 1} gives "select o from Foo o where o.code = :code and
			// o.status = :status", in keySet order.
			for (String key : props.keySet()) {
				checkQualifiedName(key);
				criteria[i] = "o." + key + " = :" + key;
				i++;
			}
			qlString = "select o from "
					+ checkQualifiedName(entityName) + " o where " + StringUtils.join(criteria, " and ");

			Query query = this.getEntityManager().createQuery(qlString);

			// 为查询设置条件值
			for (String key : props.keySet()) {
				query = query.setParameter(key, props.get(key));
			}

			return query;
		} catch (Exception e) {
			// Any failure, including an invalid name rejected by checkQualifiedName, is logged
			// with the query and map, then reported through throwPzhBaseException. The final
			// return null is reached only if that call returns normally.
			LogUtils.getSingleton().error(
					"Create entity query faild:" + qlString + "||||" + props, e);
			PzhBaseException.throwPzhBaseException("Create query failed");
		}
		return null;
	}

	/*****************JPQL查询**************************/
	public <T> List<T> query(String jpaQL,Map<String, Object> params, String sessionId) {
		// params must not be null, since its keys are iterated; pass an empty map when the query
		// has no parameters.
		LogUtils.getSingleton().info(
				"+++++++++++++++++execute query: " + jpaQL);
		Query query = this.getEntityManager().createQuery(jpaQL);

		// 为查询设置条件值
		for (String key : params.keySet()) {
			query = query.setParameter(key, params.get(key));
		}

		return query.getResultList();
	}

	public <T> List<T> query(String jpaQL, Map<String, Object> params,
			int firstResult, int maxResults, String sessionId) {
		// 创建query
		Query query = this.getEntityManager().createQuery(jpaQL);

		// 为查询设置条件值
		for (String key : params.keySet()) {
			query = query.setParameter(key, params.get(key));
		}

		// 设置查询范围
		query = query.setFirstResult(firstResult);
		query = query.setMaxResults(maxResults);

		return query.getResultList();
	}
	
	/**
	 * A null page runs the query unpaged and computes no total. With a page, a separate count
	 * query runs first.
	 */
	public <T> List<T> query(String jpaQL, Map<String, Object> params ,Page page, String sessionId) {
		// 创建query
		Query query = this.getEntityManager().createQuery(jpaQL);

		// 为查询设置条件值
		for (String key : params.keySet()) {
			query = query.setParameter(key, params.get(key));
		}

		// 设置查询范围
		if (page != null) {
			// 设置总数
			String countQl = "select count(*) "
					+ jpaQL.substring(jpaQL.toLowerCase().indexOf(" from "));
			// The count query reuses the text from the first " from " keyword onward, in any case,
			// so the where clause and the same params apply. For example, "select o.name from Foo o
			// where o.x = :x" becomes "select count(*) from Foo o where o.x = :x".
			page.setTotalCount(Integer.valueOf(getSingleResult(countQl, params, sessionId)
					.toString()));

			// 设置查询范围
			query.setFirstResult(page.getFirstResult());
			query.setMaxResults(page.getMaxResults());
		} 
		
		// 执行查询
		return query.getResultList();
		
	}

	/**
	 * Columns come from the projection metadata of the same JPQL, so the query text must be one
	 * JPQLUtils can resolve.
	 */
	public Dataset queryAsDataset(String jpaQL, Map<String, Object> params, String sessionId) {
		// 创建query
		Query query = this.getEntityManager().createQuery(jpaQL);

		// 为查询设置条件值
		for (String key : params.keySet()) {
			query = query.setParameter(key, params.get(key));
		}
		// 执行查询
		List<Object> results = query.getResultList();

		return createQueryResults(jpaQL, results);
	}

	public Dataset queryAsDataset(String jpaQL, Map<String, Object> params,
			int firstResult, int maxResults, String sessionId) {
		Page page = null;
		
		// Paging, and with it the total count, applies only when firstResult is at least 0 and
		// maxResults is positive. For example, (0, 20) returns 20 rows plus a total, while (0, 0)
		// returns every row and no total.
		if (firstResult >= 0 && maxResults > 0) {
			page = new Page(firstResult, maxResults);
		}
		
		List<Object> results = query(jpaQL,params,page,sessionId);

		// 创建结果集合
		Dataset ds = createQueryResults(jpaQL, results);

		// 设置总数
		if (page != null) {
			ds.setTotalCount(page.getTotalCount());
		}

		return ds;
	}

	/**
	 * 
	 * @param jpaQL
	 * @param params
	 * @return The single result, or null, if there is no result.
	 */
	public Object getSingleResult(String jpaQL, Map<String, Object> params, String sessionId) {
		// 创建query
		Query query = this.getEntityManager().createQuery(jpaQL);

		// 为查询设置条件值
		for (String key : params.keySet()) {
			query = query.setParameter(key, params.get(key));
		}

		// Duplicates are collapsed with equals and hashCode before the single-result rule is
		// applied. For example, [5, 5] gives 5, while [5, 6] throws.
		List result = query.getResultList();
		if (result == null || result.size() == 0) {
			return null;
		} else if (result.size() > 1) {
			Set uniqueResult = new HashSet(result);
			if(uniqueResult.size() > 1){
				throw new PzhBaseException("result returns more than one elements");
			}
			return uniqueResult.iterator().next();
		} else {
			return result.get(0);
		}
	}

	public Dataset getDatasetMeta(String jpaQL, String sessionId) {
		// The projections are resolved from the JPQL text alone. The result is a header-only
		// Dataset with no rows.
		List<ProjectionDescription> metaData = JPQLUtils.resolveMetaData(jpaQL,
				new CanonicQueryTargetResolver());

		// 描述信息
		List<String> colNames = new ArrayList<String>();
		List<Class<?>> colTypes = new ArrayList<Class<?>>();

		// Supported scalar projections become one column each. Entity and value object projections
		// expand into "alias.prop" columns for their supported property types only. Any other
		// projection adds no column.
		for (ProjectionDescription description : metaData) {
			String itemName = description.getName();
			Class<?> itemType = description.getType();
			// 直接添加有效的元数据
			if (DataType.PRIMITIVE_DATA_TYPES.contains(itemType)) {
				colNames.add(itemName);
				colTypes.add(itemType);
			}
			
			// 检查是否实体元素或值对象，与createQueryResults填充的列一致
			if (Entity.class.isAssignableFrom(itemType)
					|| ValueObject.class.isAssignableFrom(itemType)) {
				List<String> props = BeanUtils.getPropNames(itemType);
				Map<String, Class<?>> propTypes = BeanUtils
						.getPropTypes(itemType);
				// 添加满足条件的属性值
				for (String propName : props) {
					Class<?> propType = propTypes.get(propName);
					// 检查是否满足条件
					if (DataType.PRIMITIVE_DATA_TYPES.contains(propType)) {
						// 添加带前缀的属性
						colNames.add(itemName + "." + propName);
						colTypes.add(propType);
					}
				}
			}
		}

		// 如果只有一列，且类型是实体类型
		String entityName = "";
		// The entity name is set only when the query projects exactly one item and that item is an
		// entity; otherwise it stays empty.
		if (metaData.size() == 1
				&& Entity.class.isAssignableFrom(metaData.get(0).getType())) {
			entityName = metaData.get(0).getType().getName();
		}

		String[] resultColNames = colNames.toArray(new String[0]);
		@SuppressWarnings("unchecked")
        Class[] resultColTypes = colTypes.toArray(new Class[0]);
		// 构造表头
		return new Dataset(entityName, resultColNames, resultColTypes,
				resultColNames, null);
	}

	/*****************表单服务**************************/

	private Dataset createQueryResults(String jpaQL, List<?> data) {
		// 获取元数据
		List<ProjectionDescription> metaData = JPQLUtils.resolveMetaData(jpaQL,
				new CanonicQueryTargetResolver());

		// 获取dataset metadata表头
		Dataset result = this.getDatasetMeta(jpaQL, null);

		// 校验
		if (data == null || data.isEmpty()) {
			return result;
		}

		// 校验单列单个和多列
		int itemSize = metaData.size();
		// A single entity projection bypasses the header and uses Dataset.fromEntities. A single
		// supported scalar becomes one-column rows. Any other single projection returns the header
		// with no rows.
		if (itemSize == 1) {
			Class<?> itemType = metaData.get(0).getType();
			if (Entity.class.isAssignableFrom(itemType)) {
				return Dataset.fromEntities((Collection<? extends Entity>) data);
			}

			List<Object[]> colData = new ArrayList<Object[]>();
			if (DataType.PRIMITIVE_DATA_TYPES.contains(itemType)) {
				for (Object item : data) {
					colData.add(new Object[] { item });
				}
				result.setPropValues(colData);
				return result;
			}

			return result;
		}

		// Each row is assumed to be an Object[] with one element per projection, in projection
		// order.
		List<Object[]> resultRows = new ArrayList<Object[]>();
		for (Object[] aRow : (List<Object[]>) data) {
			// 为行数据开辟新空间：原因，可能列表存在并列entity类型
			Object[] colValues = new Object[result.getColumnCount()];
			int colIndex = 0;
			// An unsupported projection type writes nothing and leaves colIndex where it is,
			// matching getDatasetMeta, which adds no column for it.
			for (int itemIndex = 0; itemIndex < itemSize; itemIndex++) {
				Object item = aRow[itemIndex];
				Class<?> itemType = metaData.get(itemIndex).getType();
				if (DataType.PRIMITIVE_DATA_TYPES.contains(itemType)) {
					colValues[colIndex++] = item;
				} else if (Entity.class.isAssignableFrom(itemType)
						|| ValueObject.class.isAssignableFrom(itemType)) {
					// For example, "select o.code, p from Foo o, Bar p", where Bar has supported
					// properties a and b, gives rows [code, a, b].
					List<String> props = Dataset
							.getPropNamesInDictOrder(itemType);

					// 支持空值情况
					if (item == null) {
						// 加入空值
						for (int i = 0; i < props.size(); i++) {
							colValues[colIndex++] = null;
						}
						continue;
					}

					// 获取属性值
					BeanUtils entityUtils = new BeanUtils(item);
					for (String propName : props) {
						colValues[colIndex++] = entityUtils
								.getPropValue(propName);
					}
				}
			}
			resultRows.add(colValues);
		}

		result.setPropValues(resultRows);

		return result;
	}

	/**
	 * 获取满足查询条件的记录数量
	 */
	public int getRecordCount(Class<? extends Entity> entityClass,
			Map<String, Object> params, String sessionId) {
		// Builds the same equality conditions as createEntityQueryByProperties, wrapped in
		// count(o). The entity name comes from the class object, so only the keys go through
		// checkQualifiedName.
		String qlString = null;
		try {
			// 为属性设置拼接条件
			String[] criteria = new String[params.size()];
			int i = 0;
			for (String key : params.keySet()) {
				checkQualifiedName(key);
				criteria[i] = "o." + key + " = :" + key;
				i++;
			}
			qlString = "select count(o) from "
					+ entityClass.getName()
					+ " o where "
					+ StringUtils.join(criteria, " and ");

			Query query = this.getEntityManager().createQuery(qlString);

			// 为查询设置条件值
			for (String key : params.keySet()) {
				query = query.setParameter(key, params.get(key));
			}

			// Converting through toString accepts whatever numeric type the provider returns for
			// count.
			return Integer.parseInt(query.getSingleResult().toString());
		} catch (Exception e) {
			LogUtils.getSingleton().error(
					"Create entity query faild:" + qlString, e);
			// The explicit throw after this call ends the catch block, so the method cannot fall
			// through without a return value.
			PzhBaseException.throwPzhBaseException("Create query failed");
			throw new PzhBaseException();
		}
	}

	/**
	 * Only the first match in result order is updated; none means nothing happens.
	 */
	public void updateAnotherModuleObj(String entityName,
			Map<String, Object> queryParameters,
			Map<String, Object> updateParameters, String sessionId) {
		Class<? extends Entity> entityClass = (Class<? extends Entity>) BeanUtils
				.getClass(entityName);
		List<?extends Entity> list = findEntitiesByProperties(entityClass,
				queryParameters, sessionId);
		if (list == null || list.size() == 0) {
			return;
		} else {
			updateEntityProperties(list.get(0), updateParameters, sessionId);
		}
	}

	/**
	 * Unlike updateAnotherModuleObj, every matching entity is removed.
	 */
	public void deleteAnotherModuleObj(String entityName,
			Map<String, Object> queryParameters, String sessionId) {
		Class<? extends Entity> entityClass = (Class<? extends Entity>) BeanUtils
				.getClass(entityName);
		List<?extends Entity> list = findEntitiesByProperties(entityClass,
				queryParameters, sessionId);
		if (list == null || list.size() == 0) {
			return;
		} else {
			for (int i = 0; i < list.size(); i++) {
				removeEntity(list.get(i), sessionId);
			}
		}
	}

	@SuppressWarnings("unchecked")
    public void createAnotherModuleObj(String entityName,
			Map<String, Object> addParameters, String sessionId) {
		Class<? extends Entity> entityClass = (Class<? extends Entity>) BeanUtils
				.getClass(entityName);
		// The entity class needs an accessible no-argument constructor for newInstance. Any
		// failure while creating the instance or the entity is printed and reported through
		// throwPzhBaseException with code 10000006.
		try {
			createEntityByProperties(entityClass.newInstance(), addParameters,
					sessionId);
		} catch (Exception e) {
			e.printStackTrace();
			PzhBaseException.throwPzhBaseException(10000006, 
					new String[]{"createAnotherModuleObj"});
		}
	}
	
	/**
	 * The suffix is appended to USER, so "/read/current" calls "/user/read/current".
	 */
	private Dataset userServiceInvoke(String sufixUrl, String sessionId, Dataset dataset) {
		return userServiceInvoke(sufixUrl, sessionId, dataset, null);
	}
	
	@SuppressWarnings("deprecation")
    private Dataset userServiceInvoke(String sufixUrl, String sessionId, Dataset dataset, Map<String, Object> params) {
		// Sends the session id to the default host, port and system from ToriHttpInvokeConstant,
		// and casts the reply to Dataset.
		return (Dataset)ToriInvokeFactory.invoke(
				ToriHttpInvokeConstant.DEFAULT_IP,
				ToriHttpInvokeConstant.DEFAULT_PORT,
				ToriHttpInvokeConstant.DEFAULT_SYSTEM,
				USER + sufixUrl, sessionId, dataset, params);
	}

	/**
	 * Accepts a dotted chain of Java identifiers and returns it unchanged for inline use. For
	 * example, "plant.code" passes, while "a..b", "a.", "1a" and "a b" throw
	 * IllegalArgumentException.
	 */
	private static String checkQualifiedName(String name) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		// The limit of -1 keeps trailing empty parts, so a name ending in a dot is rejected
		// instead of being silently trimmed.
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				throw new IllegalArgumentException("Invalid name: " + name);
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					throw new IllegalArgumentException("Invalid name: " + name);
				}
			}
		}
		return name;
	}

	/**
	 * Path prefix of the user module on the HTTP service.
	 */
	private static final String USER = "/user";
}
