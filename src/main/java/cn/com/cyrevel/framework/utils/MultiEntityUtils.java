/*
 * Builds query text across several entity classes, each keyed by an alias in clazzMap. Requested
 * fields written as alias_property become alias.property select items, and the map itself becomes
 * the from clause as "ClassName as alias". Helpers then assemble select, count and sum queries
 * with optional where and order parts. Separate helpers trim alias-prefixed fields down to the
 * real properties of one entity class. Base property names such as id and version may appear
 * without an alias and are qualified with the alias of the given main class.
 */
package cn.com.cyrevel.framework.utils;

import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.mes.domain.Entity;
import cn.com.cyrevel.framework.dataset.BeanUtils;
import cn.com.cyrevel.framework.dataset.Dataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiEntityUtils {
	private static final String FIELDS_SEPARATOR = "_";
	/**
	 * Names accepted in dealFields without an alias prefix. The static block fills it once and
	 * nothing shown changes it afterwards.
	 */
	private static final List<String> SUPERENTITY_PROPNAMES = new ArrayList<String>();

	static {
		SUPERENTITY_PROPNAMES.add("id");
		SUPERENTITY_PROPNAMES.add("version");
		SUPERENTITY_PROPNAMES.add("created");
		SUPERENTITY_PROPNAMES.add("creator");
		SUPERENTITY_PROPNAMES.add("updated");
		SUPERENTITY_PROPNAMES.add("lastUpdater");
	}

	public static void main(String args[])
  {
  }

	/**
	 * Joins the converted fields with commas and then drops the trailing comma; for example,
	 * {"a.id","b.name"} gives "a.id,b.name".
	 */
	public static String getSqlFieldsToString(Dataset ds, Map<String, Class<? extends Entity>> clazzMap,
			Class<? extends Entity> clazz)
  {
    String arr[] = getSqlFields(ds, clazzMap, clazz);
    StringBuffer sb = new StringBuffer();
    for (String str : arr)
    {
      sb.append(str).append(",");
    }

    sb.delete(sb.length() - 1, sb.length());
    return sb.toString();
  }

  /**
   * Returns null when the dataset has no field list. Otherwise every field goes through
   * dealFields, which may throw.
   */
  public static String[] getSqlFields(Dataset ds, Map<String, Class<? extends Entity>> clazzMap,
  		Class<? extends Entity> clazz)
  {
    String fields[] = DatasetUtils.getFields(ds);
    String arr[] = null;
    if (fields != null && fields.length >= 1)
    {
      arr = dealFields(fields, clazzMap, clazz);
      return arr;
    } else
    {
      return arr;
    }
  }

  /**
   * Builds one "ClassName as alias" item per map entry, comma-separated, in the map's key
   * iteration order. For example, a -> com.x.Order gives "com.x.Order as a".
   */
  public static String getTablaSql(Map<String, Class<? extends Entity>> clazzMap)
  {
    StringBuffer tableSql = new StringBuffer("");
    for (String key : clazzMap.keySet())
    {
      Class<? extends Entity> clazz = clazzMap.get(key);
      tableSql.append(clazz.getName()).append(" as ").append(key).append(",");
    }

    tableSql.delete(tableSql.length() - 1, tableSql.length());
    return tableSql.toString();
  }
  
  /**
   * 处理字段
   */
  public static String[] dealFields(String fields[], Map<String, Class<? extends Entity>> clazzMap,
  		Class<? extends Entity> clazz)
  {
  	// Splits each field at its first underscore, so "o_customer.name" with alias o mapped becomes
  	// "o.customer.name". Base names like "id" become "<alias of clazz>.id". Any other name without
  	// an underscore raises an error.
  	String result[] = new String[fields.length];
  	int count = 0;
  	for (String field : fields) {
  		if (field.contains("_")) {
  			String alias = field.substring(0, field.indexOf("_"));
  			String prop = field.substring(field.indexOf("_") + 1);
  			// An unmapped alias or a property that is not a dotted identifier path raises an error
  			// naming the field.
  			if (!clazzMap.containsKey(alias) || !isPropertyPath(prop))
  				PzhBaseException.throwPzhBaseException("\u8BF7\u786E\u8BA4\u5C5E\u6027[" + field + "]");
  			field = alias + "." + prop;
  		}
  		else if (SUPERENTITY_PROPNAMES.contains(field))
  			field = getAlias(clazz, clazzMap) + "." + field;
  		else
  			PzhBaseException.throwPzhBaseException("\u8BF7\u786E\u8BA4\u5C5E\u6027[" + field + "],\u4E3A\u4EC0\u4E48\u6CA1\u6709[_]");
  		result[count] = field;
  		count++;
  	}

  	return result;
  }

  private static boolean isPropertyPath(String path)
  {
    // Rejects empty paths, leading or trailing dots, and empty segments such as "a..b". Every
    // other character must be a dot or a non-ignorable Java identifier part.
    if (path == null || path.length() == 0 || path.startsWith(".") || path.endsWith(".") || path.contains(".."))
      return false;
    for (int i = 0; i < path.length(); i++)
    {
      char c = path.charAt(i);
      if (c != '.' && (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)))
        return false;
    }
    return true;
  }

  /**
   * Returns the first key, in iteration order, whose class has the same name as entityClass. When
   * none matches, it calls PzhBaseException.throwPzhBaseException.
   */
  public static String getAlias(Class<? extends Entity> entityClass, Map<String, Class<? extends Entity>> clazzMap)
  {
    Iterator<String> iter = clazzMap.keySet().iterator();
    String alias = "";
    while (iter.hasNext())
    {
      String key = iter.next();
      Class<? extends Entity> clazz = clazzMap.get(key);
      if (clazz.getName().equals(entityClass.getName()))
      {
        alias = key;
        break;
      }
    }
    if (StringUtils.isEmpty(alias))
    {
      PzhBaseException.throwPzhBaseException("\u6CA1\u6709\u83B7\u53D6\u7684\u54E6\u5B9E\u4F53\u522B\u540D\uFF0C\u8BF7\u786E\u8BA4\uFF01");
      return alias;
    } else
    {
      return alias;
    }
  }

  /**
   * Strips this entity's alias, then keeps only real property names. For example, with alias o,
   * {"o_code","o_bad","id"} gives {"code","id"} if code and id are properties.
   */
  public static String[] getValidEntityFields(Class<? extends Entity> entityClass, String fields[], Map<String, Class<? extends Entity>> clazzMap)
  {
    String entityFieldsWithoutAlias[] = getFieldsByRemoveAlias(entityClass, fields, clazzMap);
    return getValidEntityFieldsByFieldsWithoutAlias(entityClass, entityFieldsWithoutAlias);
  }

	private static String[] getValidEntityFieldsByFieldsWithoutAlias(Class<? extends Entity> entityClass, String entityFieldsWithoutAlias[])
  {
    Object object = null;
    try {
    	
      // Needs an accessible no-argument constructor; the instance is used only to list property
      // names.
      object = entityClass.newInstance();
    }
    catch (Exception e) {
    	
      throw new RuntimeException("\u8BE5\u7C7B\u6CA1\u6709\u5B9A\u4E49\u65E0\u53C2\u6784\u9020\u51FD\u6570\uFF01");
    }
    BeanUtils objectUtils = new BeanUtils(object);
    List<String> realEntityFields = objectUtils.getPropNames();
    StringBuffer entityFieldsBuffer = new StringBuffer();
    for (String entityField : entityFieldsWithoutAlias)
    {
      if (realEntityFields.contains(entityField))
      {
        entityFieldsBuffer.append(entityField).append(",");
      }
    }

    // Returns an empty array here because splitting an empty string would give one empty element.
    if (entityFieldsBuffer.length() == 0)
      return new String[0];
    entityFieldsBuffer.delete(entityFieldsBuffer.length() - 1, entityFieldsBuffer.length());
    String validEntityFields[] = entityFieldsBuffer.toString().split(",");
    return validEntityFields;
  }

  private static String[] getFieldsByRemoveAlias(Class<? extends Entity> entityClass, String fields[], Map<String, Class<? extends Entity>> clazzMap)
  {
    String alias = getAlias(entityClass, clazzMap);
    StringBuffer entityFieldsBuffer = new StringBuffer();
    for (String field : fields)
    {
      // Only the first underscore counts, so "o_a_b" with alias o gives "a_b". Fields with other
      // aliases pass through unchanged.
      if (field.contains("_") && field.substring(0, field.indexOf("_")).equals(alias))
      {
        entityFieldsBuffer.append(field.substring(field.indexOf("_") + 1)).append(",");
      } else
      {
        entityFieldsBuffer.append(field).append(",");
      }
    }

    entityFieldsBuffer.delete(entityFieldsBuffer.length() - 1, entityFieldsBuffer.length());
    String entityFields[] = entityFieldsBuffer.toString().split(",");
    return entityFields;
  }

  public static String convertToSqlString(String str, Map<String, Class<? extends Entity>> clazzMap)
  {
    for (String key : clazzMap.keySet())
    {
      // The key is used inside a regular expression, and the \b keeps, for key o, "foo_x"
      // unchanged while "o_x" becomes "o.x".
      str = str.replaceAll("\\b" + key + "_", key + ".");
    }

    return str;
  }

  /**
   * The where and order by parts are appended only when non-empty. The buffer is returned so
   * callers can keep appending.
   */
  public static StringBuffer createFindSql(String fieldString, String tableSql, String whereSql, String orderSql)
  {
    StringBuffer jqplSql = (new StringBuffer("select ")).append(fieldString).append(" from ").append(tableSql);
    if (!StringUtils.isEmpty(whereSql))
    {
      jqplSql.append(" where ").append(whereSql);
    }
    if (!StringUtils.isEmpty(orderSql))
    {
      jqplSql.append(" order by ").append(orderSql);
    }
    return jqplSql;
  }

	public static StringBuffer createCountSql(Class<? extends Entity> clazz, String tableSql, String whereSql, Map<String, Class<? extends Entity>> clazzMap)
  {
    String alias = getAlias(clazz, clazzMap);
    // Counts the main entity's alias, for example "select count(o) from com.x.Order as o".
    StringBuffer jqplSql = new StringBuffer("select count(" + alias + ") from ").append(tableSql);
    if (!StringUtils.isEmpty(whereSql))
    {
      jqplSql.append(" where ").append(whereSql);
    }
    return jqplSql;
  }

  /**
   * totalFields is semicolon-separated, and every underscore becomes a dot. For example,
   * "o_qty;o_net_wt" gives "select sum(o.qty),sum(o.net.wt)".
   */
  public static StringBuffer createSumSql(String totalFields, String tableSql, String whereSql)
  {
    StringBuffer jqplSql = new StringBuffer("select ");
    for (String field : totalFields.split(";"))
    {
      jqplSql.append("sum(").append(field.replace("_", ".")).append("),");
    }

    // Drops the comma after the last sum item before the from clause is appended.
    jqplSql.delete(jqplSql.length() - 1, jqplSql.length());
    jqplSql.append(" from ").append(tableSql);
    if (!StringUtils.isEmpty(whereSql))
    {
      jqplSql.append(" where ").append(whereSql);
    }
    return jqplSql;
  }
}
