/*
 * Implements the QuerySettings reads and the property-map delete of ExtendEntityService using
 * AbstractEntityService's EntityManager. find and findByOr build their row query through
 * JpaQueryBuilder. When the settings hold a Page, they also run the matching count query to fill
 * in its total. findByProperties turns a map into equality conditions and goes through find.
 * removeByProperties flattens its map into name/value pairs and runs a JPQL bulk delete built from
 * them.
 */
package cn.com.cyrevel.framework.service;

import cn.com.pzhsteel.mes.domain.AbstractEntity;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.utils.StringUtils;
import cn.com.cyrevel.framework.query.JpaQueryBuilder;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;

import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.apache.commons.lang.ArrayUtils;

public abstract class AbstractExEntityService extends AbstractEntityService
    implements ExtendEntityService {

  @Override
  public <T extends AbstractEntity> List find(QuerySettings<T> settings, String sessionId) {
    Query query = JpaQueryBuilder.createQuery(getEntityManager(), settings);
    Page page = settings.getPage();
    // The count comes from a second query over the same settings and is written into the caller's
    // Page; with no Page this query is skipped.
    if (page != null) {
      page.setTotalCount(getCount(settings, sessionId));
    }
    return query.getResultList();

  }

  @Override
  public <T extends AbstractEntity> List findByOr(QuerySettings<T> settings, String sessionId) {
    Query query = JpaQueryBuilder.createOrQuery(getEntityManager(), settings);
    Page page = settings.getPage();
    if (page != null) {
      page.setTotalCount(getOrCount(settings, sessionId));
    }
    return query.getResultList();
  }

  @Override
  public <T extends AbstractEntity> int getCount(QuerySettings<T> settings, String sessionId) {
    Query query = JpaQueryBuilder.createCountQuery(getEntityManager(), settings);
    Long result = (Long) query.getSingleResult();
    // Because the Long goes through its decimal string, a count above Integer.MAX_VALUE throws
    // NumberFormatException instead of wrapping.
    return Integer.valueOf(String.valueOf(result));

  }

  @Override
  public <T extends AbstractEntity> int getOrCount(QuerySettings<T> settings, String sessionId) {
    Query query = JpaQueryBuilder.createCountOrQuery(getEntityManager(), settings);
    Long result = (Long) query.getSingleResult();
    return Integer.valueOf(String.valueOf(result));
  }

  @Override
  public <T extends AbstractEntity> int removeByProperties(Class<T> clazz,
      Map<String, Object> properties, String sessionId) {

    Query query;
    // A null or empty map gives a delete with no where clause, which removes every row of the
    // entity.
    if (properties != null && !properties.isEmpty()) {
      query = createBatchDeleteByProperties(clazz.getName(), toArray(properties));
    } else {
      query = createBatchDeleteByProperties(clazz.getName(), null);
    }
    return query.executeUpdate();

  }

  /**
   * 按属性名/值对构造批量删除语句，多个条件按and连接；没有条件时删除全部记录
   */
  private Query createBatchDeleteByProperties(String entityName, Object[] params) {
    String qlString = null;
    try {
      if (ArrayUtils.isEmpty(params)) {
        qlString = new StringBuilder("delete from ").append(entityName).append(" o ").toString();
        return getEntityManager().createQuery(qlString);
      }

      // toArray always gives an even length. For example, {status=1, type=2} yields paraNum 2,
      // criteria o.status = :status and o.type = :type in map iteration order, and values 1 and 2.
      int paraNum = params.length / 2;
      String[] criteria = new String[paraNum];
      Object[] value = new Object[paraNum];
      int i = 0;
      for (int index = 0; index < params.length; index += 2) {
        // Names are spliced into the JPQL text itself, so each one must pass isPropertyName before
        // use.
        if (!isPropertyName(params[index])) {
          throw new IllegalArgumentException("Invalid property name: " + params[index]);
        }
        criteria[i] =
            new StringBuilder("o.").append(params[index]).append(" = :").append(params[index])
                .toString();
        value[i] = params[index + 1];
        i++;
      }

      qlString =
          new StringBuilder("delete from ").append(entityName).append(" o  where ")
              .append(StringUtils.join(criteria, " and ")).toString();
      Query query = getEntityManager().createQuery(qlString);
      for (int j = 0; j < value.length; j++) {
        // Each named parameter reuses its property name from the even slot params[j * 2], which
        // matches the criterion built for value[j].
        query = query.setParameter((String) params[j * 2], value[j]);
      }
      return query;
    } catch (Exception e) {
      // Any failure, including a rejected name, is logged with the statement built so far and
      // replaced by a generic RuntimeException; the original exception appears only in the log.
      LogUtils.getSingleton().error( new StringBuilder("Create batch delete query faild:").append(qlString).append("||||").append(params).toString(), e);
      throw new RuntimeException("Create batch delete query failed");
    }
  }

  /**
   * 判断是否为合法的实体属性名
   */
  private static boolean isPropertyName(Object name) {
    // Accepts identifiers such as status or user_name; dotted paths like a.b, a leading digit,
    // null, non-strings and the empty string all return false.
    if (!(name instanceof String) || ((String) name).length() == 0) {
      return false;
    }
    String s = (String) name;
    if (!Character.isJavaIdentifierStart(s.charAt(0))) {
      return false;
    }
    for (int k = 1; k < s.length(); k++) {
      char c = s.charAt(k);
      if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
        return false;
      }
    }
    return true;
  }

  /**
   * 将Map展开为 [key1, value1, key2, value2, ...] 形式的数组
   */
  private static Object[] toArray(Map<String, Object> properties) {
    if (properties != null && properties.size() > 0) {
      Object[] objects = new Object[properties.size() * 2];
      int index = 0;
      for (String key : properties.keySet()) {
        objects[index] = key;
        objects[index + 1] = properties.get(key);
        index += 2;
      }
      return objects;
    }
    return null;
  }

  @Override
  public <T extends AbstractEntity> List<T> findEntitiesByProperties(Class<T> clazz,
      Map<String, Object> properties, Page page, String sessionId) {
    return findByProperties(clazz, properties, page, null,sessionId);
  }

  @Override
  public <T extends AbstractEntity> List findByProperties(Class<T> clazz,
      Map<String, Object> properties, Page page, String[] fields, String sessionId) {
    QuerySettings<T> querySettings = QuerySettings.create(clazz);
    // Each entry becomes an eq condition; a null or empty map adds none.
    if (properties != null && properties.size() > 0) {
      for (String key : properties.keySet()) {
        querySettings.eq(key, properties.get(key));
      }
    }
    // A null Page passes through unchanged, so find then skips its count query.
    querySettings.setPage(page);
    querySettings.setFields(fields);
    return find(querySettings, sessionId);
  }

}
