/*
 * Turns a query-settings Dataset either into a QuerySettings object or into the text of an HQL
 * where clause. fromDataset reads named cells from row 0 and applies paging, fields, aliases,
 * criterion rows and order rows to a new QuerySettings. Criterion rows become CriterionBean
 * objects, which addQueryCriterions dispatches by name to QuerySettings methods.
 * getWhereSqlFromQueryDataset renders the same beans as "alias.prop op value and " pieces, using a
 * class map to decide how values are quoted. Both paths first drop beans whose value type does not
 * fit the operator via isFilted.
 */
package cn.com.cyrevel.framework.utils;

import cn.com.pzhsteel.mes.domain.Entity;
import cn.com.pzhsteel.utils.BeanUtils;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.datatype.DataTypeUtils;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>Title:QuerySettingsUtils</p>
 *<p>Description: QuerySettingsUtils</p> 
 */
public class QuerySettingsUtils {
	public static final int ZERO = 0;
	/**
	 * Splits a criterion propName at its first underscore; "t_orgUnit.name" gives alias "t" and
	 * path "orgUnit.name".
	 */
	private static final String FIELDS_SEPARATOR = "_";
	
	/**
	 * 查询设置信息
	 */
	public static final String ROOT_ALIAS = "rootAlias";       
    /**
     * These names, with rootAlias, are the column names read from row 0 of the settings Dataset;
     * criterions and orderSettings hold nested Datasets.
     */
    public static final String FIRST_RESULT = "firstResult";
    public static final String MAX_RESULTS = "maxResults";
    public static final String ALIASES = "aliases";
    public static final String CRITERIONS = "criterions";
    public static final String ORDER_SETTINGS = "orderSettings";
    public static final String FIELDS = "fields";
	
    /**
     * 排序设置
     */
    private static final String ORDER_ASCENDING = "ascending";
    /**
     * Column names in each row of the orderSettings Dataset; ascending must hold a Boolean.
     */
    private static final String ORDER_DESCENDING = "descending";
    private static final String ORDER_PROP_NAME = "propName";
    
    /**
	 * 将Dataset类转化为QuerySettings类
	 * @param clz
	 * @param dataset
	 * @return QuerySettings 
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Entity> QuerySettings<T> fromDataset(Class<T> clz, Dataset dataset) {
		
		// An empty dataset gives settings for clz with a null root alias and nothing else set.
		if(DatasetUtils.isEmpty(dataset)){
			return QuerySettings.create(clz, null);
		}
		
		String[] propNames = dataset.getPropNames();
		
		Class<? extends Entity> entityClass = null;
		String rootAlias = null;
		QuerySettings instance = null;
		Integer firstResult = null;
		Integer maxResults = null;
		Collection<String> fields = null;
		Map<String, String> aliases = null;
		Dataset criterionsDs=null;
		Dataset orderSettingsDs = null;
		
		//根据数据集中的slice获取QuerySettings相关属性
		entityClass = clz;
		// Only row 0 is read; an absent column leaves its variable null, unknown columns are
		// ignored, and a cell of the wrong type throws ClassCastException at the cast.
		for(String propName : propNames){
			if(ROOT_ALIAS.equals(propName)){
				rootAlias = (String) dataset.getCellValue(0, ROOT_ALIAS);
			}else if(FIRST_RESULT.equals(propName)){
				firstResult = (Integer) dataset.getCellValue(0, FIRST_RESULT);
			}else if(MAX_RESULTS.equals(propName)){
				maxResults = (Integer) dataset.getCellValue(0, MAX_RESULTS);
			}else if(FIELDS.equals(propName)){
				fields = (Collection<String>) dataset.getCellValue(0, FIELDS);
			}else if(ALIASES.equals(propName)){
				aliases = (Map<String, String>) dataset.getCellValue(0, ALIASES);
			}else if(CRITERIONS.equals(propName)){
				criterionsDs = (Dataset) dataset.getCellValue(0, CRITERIONS);
			}else if(ORDER_SETTINGS.equals(propName)){
				orderSettingsDs = (Dataset) dataset.getCellValue(0, ORDER_SETTINGS);
			}
		}
		// 创建QuerySettings
		instance = QuerySettings.create(entityClass, rootAlias);
		
		//设置分页信息。
		if((firstResult != null) && (maxResults != null) && maxResults != 0){
			// Paging is set only when both values are present and maxResults is nonzero;
			// firstResult 20 with maxResults 10 gives Page(20, 10), while maxResults 0 means no
			// paging.
			Page page = new Page(firstResult, maxResults);
			instance.setPage(page);
		}
		
		//设置要查询的字段
		if(!CollectionUtils.isEmpty(fields)){
			for(String field : fields){
				instance.setField(field);
			}
		}
		
		//设置指定表达式别名
		if(!(aliases == null || aliases.isEmpty())){
			// Each map entry is passed to alias as key, then value.
			for(String propName : aliases.keySet()){
				instance.alias(propName, aliases.get(propName));
			}
		}
		
		//设置过滤条件
		if(!(criterionsDs == null || criterionsDs.isEmpty())){
			addQueryCriterions(criterionsDs, instance);
		}
		
		//设置排序信息
		if(!(orderSettingsDs == null || orderSettingsDs.isEmpty())){
			boolean isAsc;
			for(int index = 0; index < orderSettingsDs.getRowCount(); index++){
				// Rows are applied in row order; a null ascending cell throws NullPointerException
				// on unboxing.
				isAsc = (Boolean) orderSettingsDs.getCellValue(index, ORDER_ASCENDING);
				if(isAsc){
					instance.asc((String) orderSettingsDs.getCellValue(index, ORDER_PROP_NAME));
				}else{
					instance.desc((String) orderSettingsDs.getCellValue(index, ORDER_PROP_NAME));
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 通过数据集设置查询过滤器
	 * @param dataset
	 * @param instance
	 */
	@SuppressWarnings("unchecked")
	private static void addQueryCriterions(Dataset dataset, QuerySettings instance){
		// toBeans maps each criterion row onto a CriterionBean.
		List<CriterionBean> criterionList = (List<CriterionBean>) dataset.toBeans(CriterionBean.class);
		//设置过滤条件
		QuerySettingsUtils.addQueryCriterions(instance, criterionList);
	}
	
	/**
	 * 设置Query条件
	 * @param instance
	 * @param criterionList
	 */
	public static void addQueryCriterions(QuerySettings instance, List<CriterionBean> criterionList){
		//设置过滤条件
		for(CriterionBean criterionBean : criterionList){
			//获取条件的名称
			String criterionName = criterionBean.getCriterionName();
			// Skipping mismatched value types here keeps the casts below from throwing
			// ClassCastException.
			if(isFilted(criterionBean, criterionName)){
				continue;
			}
			// A name that matches none of these branches, such as "endWith" or "not", adds
			// nothing.
			if("eq".equals(criterionName)){
				instance.eq(criterionBean.getPropName(), criterionBean.getValue());
			}else if("eqProp".equals(criterionName)){
				instance.eqProp(criterionBean.getPropName(), (String) criterionBean.getValue());
			}else if("ge".equals(criterionName)){
				instance.ge(criterionBean.getPropName(), (Comparable<?>) criterionBean.getValue());
			}else if("geProp".equals(criterionName)){
				instance.geProp(criterionBean.getPropName(), (String) criterionBean.getValue());
			}else if("gt".equals(criterionName)){
				instance.gt(criterionBean.getPropName(), (Comparable<?>) criterionBean.getValue());
			}else if("gtProp".equals(criterionName)){
				instance.gtProp(criterionBean.getPropName(), (String) criterionBean.getValue());
			}else if("in".equals(criterionName)){
				instance.in(criterionBean.getPropName(), (Collection<?>) criterionBean.getValue());
			}else if("empty".equals(criterionName)){
				instance.isEmpty(criterionBean.getPropName());
			}else if("null".equals(criterionName)){
				instance.isNull(criterionBean.getPropName());
			}else if("le".equals(criterionName)){ 
				instance.le(criterionBean.getPropName(), (Comparable<?>) criterionBean.getValue());
			}else if("leProp".equals(criterionName)){ 
				instance.leProp(criterionBean.getPropName(), (String) criterionBean.getValue());
			}else if("like".equals(criterionName)){ 
				// "like" maps to containsText and "startsWith" to startsWithText, not to raw
				// patterns.
				instance.containsText(criterionBean.getPropName(), (String) criterionBean.getValue());
			}else if("lt".equals(criterionName)){ 
				instance.lt(criterionBean.getPropName(), (Comparable<?>) criterionBean.getValue());
			}else if("ltProp".equals(criterionName)){ 
				instance.ltProp(criterionBean.getPropName(), (String) criterionBean.getValue());
			}else if("notEmpty".equals(criterionName)){ 
				instance.notEmpty(criterionBean.getPropName());
			}else if("notEq".equals(criterionName)){ 
				instance.notEq(criterionBean.getPropName(), (Object) criterionBean.getValue());
			}else if("notEqProp".equals(criterionName)){ 
				instance.notEqProp(criterionBean.getPropName(), (String) criterionBean.getValue());
			}else if("notIn".equals(criterionName)){ 
				instance.notIn(criterionBean.getPropName(),(Collection<?>) criterionBean.getValue());
			}else if("notNull".equals(criterionName)){ 
				instance.notNull(criterionBean.getPropName());
			}else if("sizeEq".equals(criterionName)){ 
				instance.sizeEq(criterionBean.getPropName(), (Integer) criterionBean.getValue());
			}else if("sizeGe".equals(criterionName)){ 
				instance.sizeGe(criterionBean.getPropName(), (Integer) criterionBean.getValue());
			}else if("sizeGt".equals(criterionName)){ 
				instance.sizeGt(criterionBean.getPropName(), (Integer) criterionBean.getValue());
			}else if("sizeLe".equals(criterionName)){ 
				instance.sizeLe(criterionBean.getPropName(), (Integer) criterionBean.getValue());
			}else if("sizeLt".equals(criterionName)){ 
				instance.sizeLt(criterionBean.getPropName(), (Integer) criterionBean.getValue());
			}else if("sizeNotEq".equals(criterionName)){ 
				instance.sizeNotEq(criterionBean.getPropName(), (Integer) criterionBean.getValue());
			}else if("startsWith".equals(criterionName)){ 
				instance.startsWithText(criterionBean.getPropName(), (String) criterionBean.getValue());
			}
		}
	}
	/**
	 * 从Dataset类中获取hql语句的where部分
	 * @param querySettingsDs
	 * @param clazzMap
	 * @return
	 */
    @SuppressWarnings("unchecked")
    public static String getWhereSqlFromQueryDataset(Dataset querySettingsDs,Map<String,Class<? extends Entity>> clazzMap) {
    	// A null dataset, a missing criterions column or an empty criterions Dataset all give "".
    	if(querySettingsDs==null){
    		return "";
    	}
    	
    	if(!querySettingsDs.containsProp(CRITERIONS)){
    		return "";
    	}
    	
    	Dataset criterionsDs=(Dataset) querySettingsDs.getCellValue(ZERO, CRITERIONS);
    	if(criterionsDs==null || criterionsDs.isEmpty()){
    		return "";
    	}else{
    		List<CriterionBean> criterionList = (List<CriterionBean>) criterionsDs.toBeans(CriterionBean.class);    			
    		StringBuffer whereSql=QuerySettingsUtils.criterionBeanToSqlString(criterionList,clazzMap);
    		// Cuts from the last "and" to the end, dropping the trailing separator; "t.a=1 and
    		// t.b='x' and " becomes "t.a=1 and t.b='x' ". If every bean was skipped the buffer is
    		// empty and "" is returned.
    		if(whereSql!=null && whereSql.indexOf("and")>0){
    			whereSql.delete(whereSql.lastIndexOf("and"), whereSql.length());
    		}
    		return whereSql.toString();
		}
    }
    
	/**
	 * 将criterionList转换为hql语句的where部分
	 * @param criterionList
	 * @param clazzMap
	 * @return
	 */
    @SuppressWarnings("unchecked")
	public static StringBuffer criterionBeanToSqlString(List<CriterionBean> criterionList,Map<String,Class<? extends Entity>> clazzMap) {
		// Each kept bean appends one condition ending in " and "; the caller trims the last one.
		StringBuffer whereSql = new StringBuffer();
		for (CriterionBean criterionBean : criterionList) {
			// 获取条件的名称
			String criterionName = criterionBean.getCriterionName();
			if(isFilted(criterionBean, criterionName)){
				continue;
			}
			// The propName must contain an underscore, else indexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException.
			String prpAliasAndField = criterionBean.getPropName();
			String alias = prpAliasAndField.substring(0, prpAliasAndField.indexOf(FIELDS_SEPARATOR));
			String propName = prpAliasAndField.substring(prpAliasAndField.indexOf(FIELDS_SEPARATOR)+FIELDS_SEPARATOR.length());
			// Both parts must be identifier paths or IllegalArgumentException is thrown before
			// anything is appended.
			checkPropPath(alias);
			checkPropPath(propName);
			// Null when the alias has no class in the map, which makes every value quoted.
			Class propClass=getPropType(alias,propName, clazzMap);
			String valueString=getValueString(propClass, criterionBean.getValue());
			// A size criterion compares the size of the path, as in SIZE(t.tags)=2.
			whereSql.append(criterionName.startsWith("size") ? "SIZE(" : "").append(alias).append(".").append(propName);
			if ("eq".equals(criterionName)){
				whereSql.append("=").append(valueString).append(" and ");
			}else if ("ge".equals(criterionName)) {
				whereSql.append(">=").append(valueString).append(" and ");
			}else if ("gt".equals(criterionName)) {
				whereSql.append(">").append(valueString).append(" and ");
			}else if ("le".equals(criterionName)) {
				whereSql.append("<=").append(valueString).append(" and ");
			} else if ("lt".equals(criterionName)) {
				whereSql.append("<").append(valueString).append(" and ");
			} else if ("notEq".equals(criterionName)) {
				whereSql.append("<>").append(valueString).append(" and ");
			} else if ("in".equals(criterionName)) {
				whereSql.append(" in ").append("(")
						.append(getValuesString(propClass, (Collection<?>) criterionBean.getValue())).append(")").append(" and ");
			} else if ("empty".equals(criterionName)) {
				whereSql.append(" is empty ").append(" and ");
			} else if ("null".equals(criterionName)) {
				whereSql.append(" is null ").append(" and ");
			} else if ("notEmpty".equals(criterionName)) {
				whereSql.append(" is not empty ").append(" and ");
			} else if ("notIn".equals(criterionName)) {
				whereSql.append(" not in ").append("(")
						.append(getValuesString(propClass, (Collection<?>) criterionBean.getValue())).append(")").append(" and ");
			} else if ("notNull".equals(criterionName)) {
				whereSql.append(" is not null ").append(" and ");
			} else if ("sizeEq".equals(criterionName)) {
				// Closes the SIZE( opened above; the Integer value is appended unquoted.
				whereSql.append(")").append("=").append((Integer) criterionBean.getValue()).append(" and ");
			} else if ("sizeGe".equals(criterionName)) {
				whereSql.append(")").append(">=").append((Integer) criterionBean.getValue()).append(" and ");
			} else if ("sizeGt".equals(criterionName)) {
				whereSql.append(")").append(">").append((Integer) criterionBean.getValue()).append(" and ");
			} else if ("sizeLe".equals(criterionName)) {
				whereSql.append(")").append("<=").append((Integer) criterionBean.getValue()).append(" and ");
			} else if ("sizeLt".equals(criterionName)) {
				whereSql.append(")").append("<").append((Integer) criterionBean.getValue()).append(" and ");
			} else if ("sizeNotEq".equals(criterionName)) {
				whereSql.append(")").append("<>").append((Integer) criterionBean.getValue()).append(" and ");
			} else if ("startsWith".equals(criterionName)) {
				// Quotes in the value are doubled so it stays inside one literal.
				whereSql.append(" like ").append("'")
						.append(escapeQuotes(criterionBean.getValue())).append("%'").append(" and ");
			} else if ("endWith".equals(criterionName)) {
				// "endWith" is not checked in isFilted, so any value is rendered through
				// String.valueOf.
				whereSql.append(" like ").append("'%")
						.append(escapeQuotes(criterionBean.getValue())).append("'").append(" and ");
			} else if ("like".equals(criterionName)) {
				whereSql.append(" like ").append("'%")
						.append(escapeQuotes(criterionBean.getValue())).append("%'").append(" and ");
			}else if ("eqProp".equals(criterionName)) {
				// The value must be another property path; it is validated and appended unquoted.
				whereSql.append("=").append(checkPropPath((String) criterionBean.getValue())).append(" and ");
			} else if ("geProp".equals(criterionName)) {
				whereSql.append(" >= ").append(checkPropPath((String) criterionBean.getValue())).append(" and ");
			} else if ("leProp".equals(criterionName)) {
				whereSql.append("<=").append(checkPropPath((String) criterionBean.getValue())).append(" and ");
			} else if ("notEqProp".equals(criterionName)) {
				whereSql.append("<>").append(checkPropPath((String) criterionBean.getValue())).append(" and ");
			} else if ("gtProp".equals(criterionName)) {
				whereSql.append(">").append(checkPropPath((String) criterionBean.getValue())).append(" and ");
			} else if ("ltProp".equals(criterionName)) {
				whereSql.append("<").append(checkPropPath((String) criterionBean.getValue())).append(" and ");
			} else {
				// No operator for this criterion, so its path is taken back out and it is skipped.
				whereSql.setLength(whereSql.length() - alias.length() - 1 - propName.length());
			}
		}
		return whereSql;
	}
    
    /**
     * Instantiates the class with its no-argument constructor so BeanUtils can report the property
     * type; instantiation failures are printed and give null.
     */
    private static Class<?> getPropType(String alias, String propName, Map<String,Class<? extends Entity>> clazzMap) {
    	Class<? extends Entity> clazz=getClassByAlias(alias, clazzMap);
    	Class<?> resultClass=null;
        if(clazz!=null){
			try {
				resultClass=BeanUtils.getPropertyType(clazz.newInstance(), propName);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
        }
        return resultClass;
    }
    
    /**
     * Returns the class whose key equals alias, or null when none matches.
     */
    private static Class<? extends Entity> getClassByAlias(String alias,Map<String,Class<? extends Entity>> clazzMap){
    	Class<? extends Entity> clazz=null;
    	for(Iterator<String> iter = clazzMap.keySet().iterator(); iter.hasNext();){
    		String key=iter.next();
    		if(alias.equals(key)){
    			clazz=clazzMap.get(key);
    			break;
    		}
    	}
    	return clazz;
    }
    
    private static String getValueString(Class propClass,Object value){
    	StringBuffer valueString=new StringBuffer();
    	// A value is left unquoted only when the property type is known, is not String, and the
    	// value is a Number or Boolean. For example, 5 on an Integer property gives 5, 5 on a
    	// String property gives '5', O'Neil gives 'O''Neil', and a Date gives '2000-01-31 08:05:00'.
    	if((String.class).equals(propClass)||propClass==null
    			||!(value instanceof Number || value instanceof Boolean)){
    		// Dates are formatted by DataTypeUtils.toString before quoting; a null value becomes
    		// the literal 'null' through String.valueOf.
    		valueString.append("'").append(escapeQuotes(value instanceof Date ? DataTypeUtils.toString(value) : value)).append("'");
    	}else{
    		valueString.append(value);
    	}
    	return valueString.toString();
    }
    
    // 转义字符串字面量中的单引号
    private static String escapeQuotes(Object value){
    	// Doubling single quotes keeps the value within one SQL string literal.
    	return String.valueOf(value).replace("'", "''");
    }
    
    private static String getValuesString(Class propClass, Collection<?> values){
    	StringBuffer valuesString=new StringBuffer();
    	for(Object value : values){
    		// Commas go only between items, so an empty collection gives "" and an "in ()" list.
    		if(valuesString.length()>0){
    			valuesString.append(",");
    		}
    		valuesString.append(getValueString(propClass, value));
    	}
    	return valuesString.toString();
    }
    
    // 属性路径只能由Java标识符及"."组成
    private static String checkPropPath(String path){
    	if(path==null||path.length()==0){
    		throw new IllegalArgumentException("无效的属性名称: " + path);
    	}
    	// The -1 limit keeps empty segments, so "a..b", ".a" and "a." are rejected; "orgUnit.name"
    	// passes and "name desc" fails at the space.
    	for(String segment : path.split("\\.", -1)){
    		if(segment.length()==0||!Character.isJavaIdentifierStart(segment.charAt(0))){
    			throw new IllegalArgumentException("无效的属性名称: " + path);
    		}
    		for(int i=1;i<segment.length();i++){
    			if(!Character.isJavaIdentifierPart(segment.charAt(i))){
    				throw new IllegalArgumentException("无效的属性名称: " + path);
    			}
    		}
    	}
    	return path;
    }
    
    /**
     * True means the bean is skipped; each skip is logged at info level.
     */
    private static boolean isFilted(CriterionBean criterionBean,String criterionName){
    	// 比较值类型为Comparable的条件，当值不为Comparable子类型时，忽略否则会出错。
		if (("eq".equals(criterionName)
				|| "ge".equals(criterionName)
				||"gt".equals(criterionName) 
				||"le".equals(criterionName) 
				||"lt".equals(criterionName) 
				||"notEq".equals(criterionName))
				&&!(criterionBean.getValue() instanceof Comparable)) {
			LogUtils.getSingleton().info(criterionBean.getPropName() + "查询条件的数据类型不为可比较类型，条件无效。");
			return true;
		}
		
		// Property comparisons, like and startsWith need a String value; endWith is not listed.
		if(("eqProp".equals(criterionName)||
				"geProp".equals(criterionName) ||
				"gtProp".equals(criterionName) ||
				"leProp".equals(criterionName) ||
				"ltProp".equals(criterionName)||
				"notEqProp".equals(criterionName)||
				"like".equals(criterionName)||
				"startsWith".equals(criterionName))
				&&!(criterionBean.getValue() instanceof String) 
				){
			LogUtils.getSingleton().info(criterionBean.getPropName() + "查询条件的数据类型不为可比较类型，条件无效。");
			return true;
		}
		
		// Size comparisons need an Integer so the later casts hold.
		if(("sizeEq".equals(criterionName)||
				"sizeGe".equals(criterionName) ||
				"sizeGt".equals(criterionName) ||
				"sizeLe".equals(criterionName) ||
				"sizeLt".equals(criterionName)||
				"sizeNotEq".equals(criterionName))
				&&!(criterionBean.getValue() instanceof Integer) 
				){
			LogUtils.getSingleton().info(criterionBean.getPropName() + "查询条件的数据类型不为可比较类型，条件无效。");
			return true;
		}
		
		// 忽略不兼容的比较条件
		if ("and".equals(criterionName)
				|| "or".equals(criterionName)
				|| "between".equals(criterionName)) {
			LogUtils.getSingleton().info(criterionBean.getPropName() + "查询条件的类型" + criterionName + "不支持");
			return true;
		}
		
		// 设置使用集合类型的条件忽略非Collection类型的值
		if (("in".equals(criterionName) || "notIn".equals(criterionName) || "not".equals(criterionName))
				&& !(criterionBean.getValue() instanceof Collection)) {
			LogUtils.getSingleton().info(criterionBean.getPropName() + "查询条件的数据类型不为可比较类型，条件无效。");
			return true;
		}		
		
    	return false;
    }

}
