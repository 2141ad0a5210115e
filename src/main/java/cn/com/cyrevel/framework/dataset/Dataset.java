/*
 * Dataset holds beans as a table: parallel column arrays of property names, display names and
 * types, plus a list of row arrays whose cells line up with those columns. Static factories read
 * beans by reflection through BeanUtils and turn nested collections and maps of non-primitive
 * element types into child Datasets by recursion. Instance methods slice, merge and reshape
 * columns and read or write cells by index or by name. Rows can be turned back into beans or
 * entities through BeanUtils.createBeanFromProps, and the "ByDealPropNames" path first maps
 * prefixed column names onto one entity's properties through an alias map.
 */
package cn.com.cyrevel.framework.dataset;

import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.mes.domain.Entity;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.datatype.DataType;
import cn.com.cyrevel.framework.exception.DatasetException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import sun.reflect.generics.reflectiveObjects.TypeVariableImpl;

/**
 * JSON goes through the codehaus Jackson serializer and deserializer named here; the public string
 * constants near the end of the class spell the same field names.
 */
@JsonSerialize(using = DatasetSerializer.class)
@JsonDeserialize(using = DatasetDeSerializer.class)
public class Dataset implements Cloneable, Serializable {

	/**
	 * getPropNameAndValue splits a column name at the first "_" only, so "o_item_no" gives alias
	 * "o" and property "item_no".
	 */
	private static final String FIELDS_SEPARATOR = "_";
	/**
	 * getPropNameAndValue copies unprefixed columns with these names only when the target class
	 * name equals beanName.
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

	private static final long serialVersionUID = -8550041640646705291L;

	public static Dataset emptyDataset(String entityName) {
		return Dataset.emptyDataset(entityName, null);
	}

	/**
	 * A null or empty propNames selects every property BeanUtils reports for the class. The
	 * display-name array has length 0, so getPropChineseNames(name) on the result gives null for
	 * each column. The row list starts empty.
	 */
	public static Dataset emptyDataset(String entityName, String[] propNames) {
		Class<?> entityClass = BeanUtils.getClass(entityName);
		if (ArrayUtils.isEmpty(propNames)) {
			List<String> propNamesAsList = BeanUtils.getPropNames(entityClass);
			propNames = propNamesAsList.toArray(new String[propNamesAsList
					.size()]);
		}
		Class<?>[] propTypes = BeanUtils.getPropTypes(entityClass, propNames);
		return new Dataset(entityName, propNames, propTypes, new String[0],
				null);
	}

	/**
	 * Each row array is appended as given, without copying and without a length check against the
	 * columns.
	 */
	public static Dataset fromListArray(String entityName, String[] propNames,
			List<Object[]> values) {
		Dataset dataset = Dataset.emptyDataset(entityName, propNames);

		if (CollectionUtils.isEmpty(values)) {
			return dataset;
		}

		for (Object[] row : values) {
			dataset.addRow(row);
		}
		return dataset;
	}

	public static Dataset fromEntities(Collection<? extends Entity> entities) {
		return Dataset.fromBeans(entities);
	}

	public static List<String> getValidPropNames(Class<?> beanClass) {
		Map<String, Class<?>> propTypes = BeanUtils.getPropTypes(beanClass);
		List<String> results = new ArrayList<String>();
		Iterator<Entry<String, Class<?>>> iter = propTypes.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Class<?>> entry = iter.next();
			String propName = entry.getKey();
			if (isIgnoreProp(beanClass, propName)) {
				continue;
			}
			results.add(propName);
		}
		return results;
	}

	/**
	 * Only field annotations are checked, not getter annotations. A missing field is looked up in
	 * each superclass in turn, stopping before Object; a SecurityException is printed and the
	 * property counts as not ignored.
	 */
	private static boolean isIgnoreProp(Class<?> clz, String propName) {
		try {
			Field field = clz.getDeclaredField(propName);
			Annotation[] annotations = field.getAnnotations();
			for (Annotation annotation : annotations) {
				if (JsonIgnore.class.equals(annotation.annotationType())) {
					return true;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			Class<?> superClass = clz.getSuperclass();
			if (superClass != null && Object.class != superClass) {
				return isIgnoreProp(superClass, propName);
			}
		}
		return false;
	}

	/**
	 * Keeps descriptors in the order Introspector returns them, and only those whose type is in
	 * PRIMITIVE_DATA_TYPES. Only getBeanInfo can throw here, so on failure the list is logged and
	 * returned empty.
	 */
	public static List<String> getPropNamesInDictOrder(Class<?> beanClass) {
		List<String> ret = new ArrayList<String>();
		try {
			BeanInfo bi = Introspector.getBeanInfo(beanClass);
			PropertyDescriptor[] pds = bi.getPropertyDescriptors();
			for (PropertyDescriptor pd : pds) {
				if (DataType.PRIMITIVE_DATA_TYPES.contains(pd.getPropertyType())) {
					ret.add(pd.getName());
				}
			}
			return ret;
		} catch (IntrospectionException e) {
			LogUtils.getSingleton().error(
					"Introspect bean " + beanClass + " exception!", e);
		}

		return ret;
	}

	/**
	 * 初始化Dataset对象
	 * 
	 * @param beans
	 * @return
	 */
	public static Dataset fromBeans(Collection<? extends Object> beans) {

		// Null or empty input gives null, not an empty Dataset. Nested collections that are empty
		// therefore become null cells further down.
		if (beans == null || beans.isEmpty()) {
			return null;
		}
		// The first bean fixes the columns and entityName, and every later bean is read with the
		// same property names.
		Object bean = beans.iterator().next();
		String entityName = bean.getClass().getName();
		BeanUtils beanUtils = new BeanUtils(bean);
		List<String> propNames = getValidPropNames(bean.getClass());
		String[] propNamesArray = propNames.toArray(new String[0]);
		Class<?>[] propTypes = beanUtils.getPropTypes(propNamesArray);
		// Display names are not filled in, so every entry stays null, one per column.
		String[] propChineseNames = new String[propNamesArray.length];

		List<Object[]> propValues = new ArrayList<Object[]>();

		for (Object item : beans) {
			// One new row array per bean, with cells in propNamesArray order.
			Object[] propValue = new Object[propNames.size()];
			beanUtils = new BeanUtils(item);
			int i = 0;
			for (String propName : propNames) {
				propValue[i] = beanUtils.getPropValue(propName);
				// The propTypes array is shared by all rows. The first non-null nested value
				// switches a column to Dataset.class for the whole dataset, so each row is
				// checked against its own bean's property type.
				if (DataType.COLLECTION_DATA_TYPES.contains(beanUtils.getPropType(propName))) {// 对List聚合属性特殊处理
					// The element type is the first type argument. For List<OrderItem> with a
					// non-null value, the cell becomes fromBeans(value) and the column type
					// becomes Dataset.class. An empty list also switches the type, but its cell
					// becomes null because fromBeans returns null for empty input.
					ParameterizedType pt = getFieldTypePara(item.getClass(), propName);// 获取字段原始泛型参数类型
					Class<?> valueType = getFieldTypeClass(pt, 0);// 获取字段第一个泛型参数class类型
					if (!DataType.PRIMITIVE_DATA_TYPES.contains(valueType)
							&& propValue[i] != null) {
						propValue[i] = Dataset
								.fromBeans((Collection<?>) propValue[i]);
						propTypes[i] = Dataset.class;
					}
				} else if (DataType.MAP_DATA_TYPES.contains(beanUtils.getPropType(propName))) {// 对Map聚合属性特殊处理
					ParameterizedType pt = getFieldTypePara(item.getClass(), propName);
					Class<?> valueType = getFieldTypeClass(pt, 1);
					if (!DataType.PRIMITIVE_DATA_TYPES.contains(valueType)
							&& propValue[i] != null) {
						Map<String, Dataset> maps = new HashMap<String, Dataset>();
						Map<String, Object> originMaps = (Map<String, Object>) propValue[i];
						for (String key : originMaps.keySet()) {
							maps.put(key, Dataset.fromBean(originMaps.get(key)));
						}
						propValue[i] = maps;
						propTypes[i] = Dataset.class;
					}
				}
				i++;
			}
			propValues.add(propValue);
		}
		// The constructor clones the three arrays and copies the row list, so the returned Dataset
		// does not share these arrays with this method.
		return new Dataset(entityName, propNamesArray, propTypes,
				propChineseNames, propValues);
	}

	/**
	 * 获取类字段泛型参数的class类型
	 * 
	 * @param pt
	 * @param index
	 * @return
	 */
	private static Class<?> getFieldTypeClass(ParameterizedType pt, int index) {
		// Class arguments are returned as is. A type variable resolves to its generic declaration.
		// Any other Type, such as a wildcard or a parameterized type, or a raw field type, gives null.
		Type type = pt == null ? null : pt.getActualTypeArguments()[index];
		if (type instanceof Class<?>) {// 普通Java类
			return (Class<?>) type;
		} else if (type instanceof TypeVariableImpl<?>) {// 类型变量
			return (Class<?>) ((TypeVariableImpl<?>) type)
					.getGenericDeclaration();
		} else {// 其余泛型类型
			return null;
		}
	}

	/**
	 * 获取类字段泛型信息
	 * 
	 * @param clz
	 * @param propName
	 * @return
	 */
	private static ParameterizedType getFieldTypePara(Class<?> clz,
			String propName) {
		// Uses the same superclass walk as isIgnoreProp. A field whose type has no type arguments
		// gives null, and getFieldTypeClass then returns null.
		try {
			Field field = clz.getDeclaredField(propName);
			Type type = field.getGenericType();
			return type instanceof ParameterizedType ? (ParameterizedType) type : null;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			Class<?> superClass = clz.getSuperclass();
			if (superClass != null && Object.class != superClass) {
				return getFieldTypePara(superClass, propName);
			}
		}
		return null;
	}

	/**
	 * Wraps the bean in a singleton, so a non-null bean gives a one-row Dataset.
	 */
	public static Dataset fromBean(Object bean) {
		return fromBeans(Collections.singleton(bean));
	}

	public static Dataset fromEntity(Entity entity) {
		return fromEntities(Collections.singleton(entity));
	}

	/**
	 * Leaves propNames, propTypes and propChineseNames null, beanName empty and the row list
	 * empty; getColumnCount reports 0 in this state.
	 */
	public Dataset() {

	}

	/**
	 * Starts with no types and then looks them up by name on the class named entityName. The types
	 * follow the bean class, not the values in the rows.
	 */
	public Dataset(String entityName, String[] propNames,
			String[] propChineseNames, List<Object[]> propValues) {
		this(entityName, propNames, null, propChineseNames, propValues);
		Class<?> entityClass = BeanUtils.getClass(entityName);
		this.propTypes = BeanUtils.getPropTypes(entityClass, propNames);
	}

	public Dataset(String[] propNames, Class<?>[] propTypes,
			String[] propChineseNames, List<Object[]> propValues) {
		// The bean name is empty, so the conversions that resolve beanName to a class have no
		// class name to use unless setBeanName is called.
		this("", propNames, propTypes, propChineseNames, propValues);
	}

	/**
	 * Clones are shallow. The caller's arrays and list are not shared, but the row arrays inside
	 * the list are.
	 */
	public Dataset(String entityName, String[] propNames, Class<?>[] propTypes,
			String[] propChineseNames, List<Object[]> propValues) {
		this.beanName = entityName;
		this.propNames = (String[]) ArrayUtils.clone(propNames);
		this.propTypes = (Class[]) ArrayUtils.clone(propTypes);
		this.propChineseNames = (String[]) ArrayUtils.clone(propChineseNames);
		setPropValues(propValues);
	}

	// 类局部变量
	private String beanName = "";

	/**
	 * 属性名（内码） 属性名
	 */
	private String[] propNames;

	/**
	 * 属性中文名（显示用名称）
	 */
	private String[] propChineseNames;

	/**
	 * 属性类型（与Class对应）
	 */
	private Class<?>[] propTypes;

	/**
	 * 属性值
	 */
	private List<Object[]> propValues = new ArrayList<Object[]>();

	/**
	 * 记录总数
	 */
	private int totalCount = TOTAL_COUNT_INIT;

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	/**
	 * The getters hand out the internal arrays while the setters store clones, so writing into a
	 * returned array changes this Dataset.
	 */
	public String[] getPropNames() {
		return propNames;
	}

	public void setPropNames(String[] propNames) {
		this.propNames = (String[]) ArrayUtils.clone(propNames);
	}

	public String[] getPropChineseNames() {
		return propChineseNames;
	}

	/**
	 * Looks up the position in propNames. When the display-name array is shorter than that
	 * position, including length 0, the result is null.
	 */
	public String getPropChineseNames(String propName) {
		int index = Arrays.asList(getPropNames()).indexOf(propName);
		return index < ArrayUtils.getLength(propChineseNames) ? propChineseNames[index] : null;
	}

	public void setPropChineseNames(String[] propChineseNames) {
		this.propChineseNames = (String[]) ArrayUtils.clone(propChineseNames);
	}

	public Class<?>[] getPropTypes() {
		return propTypes;
	}

	/**
	 * The name must be a column. Otherwise indexOf gives -1 and the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Class<?> getPropType(String propName) {
		int index = Arrays.asList(getPropNames()).indexOf(propName);
		return propTypes[index];
	}

	public final void setColumnTypes(Class<?>[] propTypes) {
		this.propTypes = (Class[]) ArrayUtils.clone(propTypes);
	}

	public final List<Object[]> getPropValues() {
		return propValues;
	}

	/**
	 * Null or empty input installs a fresh list and leaves totalCount as it was. Non-empty input
	 * is copied and sets totalCount to its size. addRow, removeRow and clear do not touch
	 * totalCount: after three rows are set and clear() is called, getRowCount is 0 while
	 * getTotalCount is still 3.
	 */
	public final void setPropValues(List<Object[]> propValues) {
		if (propValues == null || propValues.isEmpty()) {
			this.propValues = new ArrayList<Object[]>();
		} else {
			this.propValues = new ArrayList<Object[]>(propValues);
			this.totalCount = propValues.size();
		}
	}

	@JsonIgnore
	public int getTotalCount() {
		return totalCount;
	}

	@JsonIgnore
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Counts rows only; a Dataset with columns but no rows is empty.
	 */
	@JsonIgnore
	public final boolean isEmpty() {
		return this.propValues.isEmpty();
	}

	/**
	 * 返回行数
	 * 
	 * @return
	 */
	@JsonIgnore
	public final int getRowCount() {
		return propValues.size();
	}

	/**
	 * 获取指定的行
	 * 
	 * @param index
	 *            行号
	 * @return
	 */
	public final Object[] getRow(int index) {
		// Returns the stored array itself, so writes into it change the Dataset; setCellValue
		// relies on this.
		checkRowExistence(index);
		return propValues.get(index);
	}

	/**
	 * The array is stored as is, with no check of its length against getColumnCount.
	 */
	public void addRow(Object[] propValue) {
		this.getPropValues().add(propValue);
	}

	public void removeRow(int index) {
		checkRowExistence(index);
		this.getPropValues().remove(index);
	}

	public void clear() {
		propValues.clear();
	}

	/**
	 * 返回数据集总列数
	 * 
	 * @return
	 */
	@JsonIgnore
	public final int getColumnCount() {
		return propNames == null ? 0 : propNames.length;
	}

	/**
	 * 获取子数据集
	 * 
	 * @param propNames
	 *            属性名
	 * @return
	 */
	public Dataset subDataset(String[] propNames) {
		// Unknown names are dropped, and the argument order and any duplicates are kept. With
		// columns [a,b,c], the request [c,x,a] gives [c,a]. Rows are rebuilt cell by cell through
		// getCellValue.
		String[] subPropNames = getSubColumnNames(propNames);
		return new Dataset(getBeanName(), subPropNames,
				getSubColumnClass(subPropNames),
				getSubColumnChineseNames(subPropNames), getSubRows(subPropNames));
	}

	/**
	 * 获取子数据集
	 * 
	 * @param startIndex
	 *            起始列号(<= endIndex)
	 * @param endIndex
	 *            结束列号
	 * @return
	 */
	public Dataset subDataset(int startIndex, int endIndex) {
		// Columns are taken from startIndex up to but not including endIndex. With 5 columns,
		// subDataset(1,3) keeps columns 1 and 2, and endIndex equal to the column count is
		// allowed.
		if (startIndex > endIndex) {
			throw new DatasetException("数据集获取子集异常,开始索引[" + startIndex + "]比结束索引["
					+ endIndex + "]大!");
		}
		if (endIndex > this.getColumnCount()) {
			throw new DatasetException("子集索引超过数据集最大范围!");
		}
		return new Dataset(getBeanName(), getSubColumnNames(startIndex,
				endIndex), getSubColumnClass(startIndex, endIndex),
				getSubColumnChineseNames(startIndex, endIndex), getSubRows(
						startIndex, endIndex));
	}

	/**
	 * 获取子数据集
	 * 
	 * @param startIndex
	 *            起始列号
	 * @return
	 */
	public Dataset subDataset(int startIndex) {
		// Keeps every column from startIndex to the end.
		return subDataset(startIndex, this.getColumnCount());
	}

	/**
	 * 获取子数据集数据
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	private List<Object[]> getSubRows(int startIndex, int endIndex) {
		// Each row is sliced with the same bounds as the column arrays, so cells stay aligned with
		// their names.
		List<Object[]> propValueList = new ArrayList<Object[]>();
		for (Object[] propValue : this.propValues) {
			propValueList
					.add(ArrayUtils.subarray(propValue, startIndex, endIndex));
		}
		return propValueList;
	}

	/**
	 * 获取子集的列中文名
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	private String[] getSubColumnChineseNames(int startIndex, int endIndex) {
		// ArrayUtils.subarray returns null for a null array, so a Dataset with no display names
		// gives a sub-Dataset with none.
		return (String[]) ArrayUtils.subarray(propChineseNames, startIndex,
				endIndex);
	}

	/**
	 * 获取子集的列名
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	private String[] getSubColumnNames(int startIndex, int endIndex) {
		return (String[]) ArrayUtils.subarray(propNames, startIndex, endIndex);
	}

	/**
	 * 获取子集的列类型
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Class<?>[] getSubColumnClass(int startIndex, int endIndex) {
		// ArrayUtils.subarray builds its result with the input's component type, so the cast to
		// Class<?>[] holds.
		return (Class<?>[]) ArrayUtils.subarray(propTypes, startIndex, endIndex);
	}

	/**
	 * 获取子集的列名
	 * 
	 * @param subPropNames
	 * @return
	 */
	private String[] getSubColumnNames(String[] subPropNames) {
		// Filters and keeps only names present in propNames, which lets the other name-based
		// helpers look each one up without a missing index.
		List<String> subColumnNames = new ArrayList<String>();
		for (String propName : subPropNames) {
			if (ArrayUtils.contains(propNames, propName)) {
				subColumnNames.add(propName);
			}
		}
		return subColumnNames.toArray(new String[0]);
	}

	/**
	 * 获取子集的列类型
	 * 
	 * @param subPropNames
	 * @return
	 */
	private Class<?>[] getSubColumnClass(String[] subPropNames) {
		// The names have already been filtered, so getPropType always finds an index here.
		List<Class<?>> subColumnClass = new ArrayList<Class<?>>();
		for (String propName : subPropNames) {
			subColumnClass.add(getPropType(propName));
		}
		return subColumnClass.toArray(new Class[0]);
	}

	/**
	 * 获取子集的列中文名
	 * 
	 * @param subPropNames
	 * @return
	 */
	private String[] getSubColumnChineseNames(String[] subPropNames) {
		List<String> subColumnChnNames = new ArrayList<String>();
		for (String propName : subPropNames) {
			// Entries may be null when the display-name array is shorter than the column list.
			subColumnChnNames.add(getPropChineseNames(propName));
		}
		return subColumnChnNames.toArray(new String[0]);
	}

	/**
	 * 获取子集的数据
	 * 
	 * @param subPropNames
	 * @return
	 */
	private List<Object[]> getSubRows(String[] subPropNames) {
		List<Object[]> propValueList = new ArrayList<Object[]>();
		// Builds one new row per existing row, so the sub-Dataset shares no row arrays with this
		// one.
		for (int index = 0; index < getRowCount(); index++) {
			propValueList.add(getSubRow(index, subPropNames));
		}
		return propValueList;
	}

	/**
	 * 获取子集指定行的数据
	 * 
	 * @param index
	 * @param subPropNames
	 * @return
	 */
	private Object[] getSubRow(int index, String[] subPropNames) {
		List<Object> propValueList = new ArrayList<Object>();
		for (String propName : subPropNames) {
			propValueList.add(getCellValue(index, propName));
		}
		return propValueList.toArray(new Object[0]);
	}

	/**
	 * 合并数据集，合并两个数据集，要求行数一致
	 * 
	 * @param vicDataset
	 * @return
	 */
	public Dataset merge(Dataset vicDataset) {
		// Row i of this Dataset is joined with row i of vicDataset. Both must have the same row
		// count. The bean name comes from this Dataset, and repeated column names are not checked.
		// Columns [a,b] merged with [c] over 2 rows give columns [a,b,c] and 2 rows of 3 cells.
		if (this.getRowCount() != vicDataset.getRowCount()) {
			throw new DatasetException("合并数据集行数不一致!");
		}
		return new Dataset(getBeanName(), (String[]) ArrayUtils.addAll(
				getPropNames(), vicDataset.getPropNames()),
				(Class<?>[]) ArrayUtils.addAll(getPropTypes(),
						vicDataset.getPropTypes()), (String[]) ArrayUtils
						.addAll(getPropChineseNames(),
								vicDataset.getPropChineseNames()), mergeRows(
						getPropValues(), vicDataset.getPropValues()));
	}

	/**
	 * 合并两个数据集的数据
	 * 
	 * @param propValues
	 * @param vicRows
	 * @return
	 */
	private List<Object[]> mergeRows(List<Object[]> propValues,
			List<Object[]> vicRows) {
		List<Object[]> mergeRows = new ArrayList<Object[]>();
		for (int index = 0; index < propValues.size(); index++) {
			mergeRows.add((Object[]) ArrayUtils.addAll(propValues.get(index),
					vicRows.get(index)));
		}
		return mergeRows;
	}

	/**
	 * Compares with String.equals against each column name in order; a null propName matches
	 * nothing.
	 */
	public boolean containsProp(String propName) {
		for (String aProp : this.propNames) {
			if (aProp.equals(propName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法描述：Dataset对象添加列
	 * 
	 * @param propName
	 * @param propType
	 * @param propChineseName
	 */
	@SuppressWarnings("unchecked")
	public void addColumn(String propName, Class<?> propType,
			String propChineseName) {
		// An empty name, a null type or an existing name is rejected before any array is changed.
		if (StringUtils.isEmpty(propName) || propType == null) {
			throw new DatasetException("列名、列类型不能为空");
		}
		if (containsProp(propName)) {
			throw new DatasetException("试图添加重复的属性");
		}
		// ArrayUtils.add on a null array creates a one-element array, so this works on a Dataset
		// built with the no-arg constructor.
		this.propNames = (String[]) ArrayUtils.add(this.propNames, propName);
		this.propTypes = (Class[]) ArrayUtils.add(this.propTypes, propType);
		this.propChineseNames = (String[]) ArrayUtils.add(this.propChineseNames,
				propChineseName);
		List<Object[]> data = new ArrayList<Object[]>();
		// Every row is copied with one trailing null cell. setPropValues then installs the new
		// list and, when there are rows, updates totalCount.
		for (Object[] propValue : this.propValues) {
			data.add(ArrayUtils.add(propValue, null));
		}
		setPropValues(data);
	}

	/**
	 * 方法描述：Dataset对象移除一列数据
	 * 
	 * @param index
	 */
	@SuppressWarnings("unchecked")
	public final void removeColumn(int index) {
		// The index is checked against propNames. Types and display names are trimmed only when
		// those arrays exist.
		checkColumnExistence(index);
		this.propNames = (String[]) ArrayUtils.remove(this.propNames, index);
		if (this.propTypes != null) {
			this.propTypes = (Class[]) ArrayUtils.remove(this.propTypes, index);
		}
		if (this.propChineseNames != null) {
			this.propChineseNames = (String[]) ArrayUtils.remove(
					this.propChineseNames, index);
		}
		List<Object[]> data = new ArrayList<Object[]>();
		for (Object[] propValue : this.propValues) {
			data.add(ArrayUtils.remove(propValue, index));
		}
		// Each row is replaced by a copy without the cell, so earlier getRow results still hold
		// the old arrays.
		setPropValues(data);
	}

	/**
	 * 方法描述：Dataset对象移除一列数据
	 * 
	 * @param propName
	 */
	public final void removeColumn(String propName) {
		// The existence check runs first, so getColumnIndex never returns -1 to removeColumn(int).
		checkColumnExistence(propName);
		int index = getColumnIndex(propName);
		removeColumn(index);
	}

	/**
	 * Returns the first matching position, or -1 when the name is absent.
	 */
	public int getColumnIndex(String propName) {
		for (int i = 0; i < this.propNames.length; i++) {
			if (this.propNames[i].equals(propName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 按指定行号与列号获取属性值
	 * 
	 * @param propValueIndex
	 * @param propIndex
	 * @return
	 */
	public Object getCellValue(int propValueIndex, int propIndex) {
		// The row and column are both checked against the Dataset's counts before the row array is
		// indexed.
		checkRowAndColumnExistence(propValueIndex, propIndex);
		return getRow(propValueIndex)[propIndex];
	}

	public void setCellValue(int propValueIndex, int propIndex, Object value) {
		checkRowAndColumnExistence(propValueIndex, propIndex);
		getRow(propValueIndex)[propIndex] = value;
	}

	/**
	 * 按指定行号与列名获取属性值
	 * 
	 * @param propValueIndex
	 * @param propName
	 * @return
	 */
	public Object getCellValue(int propValueIndex, String propName) {
		checkRowAndColumnExistence(propValueIndex, propName);
		// checkRowAndColumnExistence guarantees the name exists, so the index is not negative.
		return getRow(propValueIndex)[getColumnIndex(propName)];
	}

	public void setCellValue(int propValueIndex, String propName, Object value) {
		checkRowAndColumnExistence(propValueIndex, propName);
		getRow(propValueIndex)[getColumnIndex(propName)] = value;
	}

	/**
	 * 复制数据集结构
	 * 
	 * @return
	 */
	public Dataset copyStructure() {
		// Passing null rows gives an empty row list and leaves totalCount at TOTAL_COUNT_INIT.
		return new Dataset(this.beanName, (String[]) ArrayUtils.clone(this.propNames),
				(Class[]) ArrayUtils.clone(this.propTypes),
				(String[]) ArrayUtils.clone(this.propChineseNames), null);
	}

	/**
	 * 克隆一个Dataset对象
	 */
	@Override
	public Dataset clone() {
		// The row list is new but the row arrays are shared, so setCellValue on the clone also
		// changes the original. totalCount is recomputed from the rows, not copied.
		return new Dataset(beanName, (String[]) ArrayUtils.clone(propNames),
				(Class[]) ArrayUtils.clone(propTypes),
				(String[]) ArrayUtils.clone(propChineseNames), new ArrayList<Object[]>(
						propValues));
	}

	/**
	 * 方法描述：Dataset对象独立转化为实体类
	 * 
	 * @return
	 */
	public <T extends Entity> List<T> toEntities() {
		// Resolves the stored beanName to a class through BeanUtils.getClass.
		return toEntities(beanName);
	}

	/**
	 * 方法描述：Dataset对象独立转化为实体类
	 * 
	 * @return
	 */
	public <T extends Entity> List<T> toEntitiesByDealPropNames(
			String beanName, Map<String, Class<? extends Entity>> clazzMap) {
		// Each key of clazzMap is a column-name alias and each value is the entity class it stands
		// for. Every row is mapped through toEntityByDealPropNames with that list.
		List<ConvertMap> convertList = convertMapToConvertMapList(clazzMap);
		Class<T> entityClass = (Class<T>) BeanUtils.getClass(beanName);
		List<T> results = new ArrayList<T>();
		for (Object[] propValue : getPropValues()) {
			results.add(toEntityByDealPropNames(entityClass, propValue,
					convertList));
		}
		return results;
	}

	/**
	 * 把Map转换成list
	 * 
	 * @param clazzMap
	 * @return
	 */
	private static List<ConvertMap> convertMapToConvertMapList(
			Map<String, Class<? extends Entity>> clazzMap) {
		// Builds one ConvertMap per map entry, with the key as alias and the class name as entity
		// name, in the map's iteration order.
		List<ConvertMap> convertMapList = new ArrayList<ConvertMap>();
		// 用关联的属性名别名作为key
		Iterator<String> iter = clazzMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Class<? extends Entity> clazz = clazzMap.get(key);
			ConvertMap convertMap = new ConvertMap();
			convertMap.setAlias(key);
			convertMap.setEntityName(clazz.getName());
			convertMapList.add(convertMap);
		}
		return convertMapList;
	}

	/**
	 * 方法描述：Dataset对象独立转化为实体类
	 * 
	 * @return
	 */
	public <T extends Entity> T toEntity() {
		// Converts every row and returns the first. With no rows, get(0) throws
		// IndexOutOfBoundsException.
		return (T) toEntities().get(0);
	}

	/**
	 * 方法描述：Dataset对象独立转化为实体类
	 * 
	 * @return
	 */
	public <T extends Entity> T toEntity(String entityName) {
		return (T) toEntities(entityName).get(0);
	}

	/**
	 * 方法描述：Dataset对象独立转化为实体类
	 * 
	 * @return
	 */
	public <T extends Entity> T toEntityByDealPropNames(String entityName,
			Map<String, Class<? extends Entity>> clazzMap) {
		return (T) toEntitiesByDealPropNames(entityName, clazzMap).get(0);
	}

	/**
	 * 方法描述：Dataset对象独立转化为实体类
	 * 
	 * @return
	 */
	public <T extends Entity> List<T> toEntities(String entityName) {
		// One entity per row, in row order, each built through toEntity(Class, Object[]).
		Class<T> entityClass = (Class<T>) BeanUtils.getClass(entityName);
		List<T> results = new ArrayList<T>();
		for (Object[] propValue : getPropValues()) {
			results.add(toEntity(entityClass, propValue));
		}
		return results;
	}

	/**
	 * 方法描述：Dataset对象的1行转化为实体类
	 * 
	 * @param entityClass
	 * @param propValue
	 * @return
	 */
	private <T extends Entity> T toEntity(Class<?> entityClass, Object[] propValue) {
		// Any object that is not an Entity is refused with a RuntimeException before the unchecked
		// cast.
		Object bean = toBean(entityClass, propValue);
		if (!(bean instanceof Entity)) {
			throw new RuntimeException("该实例不是实体实例!");
		}
		return (T) bean;
	}

	/**
	 * 方法描述：Dataset对象的1行转化为实体类
	 * 
	 * @param entityClass
	 * @param propValue
	 * @param convertList
	 * @return
	 */
	private <T extends Entity> T toEntityByDealPropNames(Class<?> entityClass,
			Object[] propValue, List<ConvertMap> convertList) {
		Object bean = toBeanByDealPropNames(entityClass, propValue, convertList);
		if (!(bean instanceof Entity)) {
			throw new RuntimeException("该实例不是实体实例!");
		}
		return (T) bean;
	}

	/**
	 * 方法描述：Dataset对象转化为JavaBean
	 * 
	 * @return
	 */
	public Object toBean() {
		return toBeans().get(0);
	}

	/**
	 * 方法描述：Dataset对象转化为JavaBean
	 * 
	 * @return
	 */
	public Object toBeanByDealPropNames(Class<?> beanClass,
			Map<String, Class<? extends Entity>> clazzMap) {
		return toBeansByDealPropNames(beanClass, clazzMap).get(0);
	}

	/**
	 * 
	 * @return
	 */
	public List<?> toBeans() {
		// Needs beanName to name a loadable class.
		Class<?> beanClass = BeanUtils.getClass(beanName);
		return toBeans(beanClass);
	}

	/**
	 *
	 * @param beanClass
	 * @return
	 */
	public List<?> toBeans(Class<?> beanClass) {
		List<Object> results = new ArrayList<Object>();
		for (Object[] propValue : getPropValues()) {
			results.add(toBean(beanClass, propValue));
		}
		return results;
	}

	/**
	 *
	 * @param beanClass
	 * @param clazzMap
	 * @return
	 */
	public List<?> toBeansByDealPropNames(Class<?> beanClass,
			Map<String, Class<? extends Entity>> clazzMap) {
		List<ConvertMap> convertList = convertMapToConvertMapList(clazzMap);
		List<Object> results = new ArrayList<Object>();
		for (Object[] propValue : getPropValues()) {
			results.add(toBeanByDealPropNames(beanClass, propValue,
					convertList));
		}
		return results;
	}

	/**
	 * 方法描述：Dataset对象转化为JavaBean
	 * 
	 * @param entityClass
	 * @param propValue
	 * @return
	 */
	private Object toBean(Class<?> entityClass, Object[] propValue) {
		// Passes every column name and the whole row, in column order.
		return BeanUtils.createBeanFromProps(entityClass, propNames, propValue,
				false);
	}

	/**
	 * 把Dataset转换Bean，需要处理propNames的情况
	 * 
	 * @param entityClass
	 * @param propValue
	 * @param convertList
	 * @return
	 */
	private Object toBeanByDealPropNames(Class<?> entityClass,
			Object[] propValue, List<ConvertMap> convertList) {
		// Only the columns that getPropNameAndValue keeps reach createBeanFromProps; the dropped
		// positions are null in both arrays.
		ConvertMap nameAndValue = getPropNameAndValue(entityClass, propNames,
				propValue, convertList);
		return BeanUtils.createBeanFromProps(entityClass,
				nameAndValue.getFields(), nameAndValue.getPropValue(), false);
	}

	/**
	 * 获取属性名称和对应的属性得key值
	 * 
	 * @param entityClass
	 * @param propNames
	 * @param propValue
	 * @param convertList
	 * @return
	 */
	private ConvertMap getPropNameAndValue(Class<?> entityClass,
			String[] propNames, Object[] propValue, List<ConvertMap> convertList) {
		// 结果属性塞属性名
		String[] resultName = new String[propNames.length];
		// 结果属性塞属性值
		Object[] resultValue = new Object[propNames.length];
		// count is the position in both propNames and the row, and results keep that position.
		// With propNames [id, o_code, p_name], alias "o" and a target class named as beanName,
		// fields become [id, code, null] and values [v0, v1, null].
		int count = 0;
		// When no ConvertMap has entityClass's name, getAlias returns a new one without an alias
		// and the check below calls PzhBaseException.throwPzhBaseException.
		ConvertMap convertMap = getAlias(entityClass, convertList);
		if (StringUtils.isEmpty(convertMap.getAlias())) {
			PzhBaseException.throwPzhBaseException("没有找到"
					+ entityClass.getName() + "对已的别名");
		}
		for (String propName : propNames) {
			if (propName.contains(FIELDS_SEPARATOR)) {
				String alias = propName.substring(0,
						propName.indexOf(FIELDS_SEPARATOR));
				String entityPropName = propName.substring(propName
						.indexOf(FIELDS_SEPARATOR) + 1);
				if (alias.equals(convertMap.getAlias())) {
					resultName[count] = entityPropName;
					resultValue[count] = propValue[count];
				}
			} else if (entityClass.getName().equals(getBeanName())
					&& SUPERENTITY_PROPNAMES.contains(propName)) {// 基本属性类
				resultName[count] = propName;
				resultValue[count] = propValue[count];
			}
			count++;
		}
		// getAlias returns the element stored in convertList, so each row overwrites its fields
		// and values. toBeanByDealPropNames must read them before the next row is processed.
		convertMap.setFields(resultName);
		convertMap.setPropValue(resultValue);
		return convertMap;

	}

	/**
	 * 获取别名
	 * 
	 * @return
	 */
	private ConvertMap getAlias(Class<?> entityClass,
			List<ConvertMap> convertList) {

		ConvertMap convertMap = new ConvertMap();
		// Takes the first entry whose entity name equals the class name.
		for (ConvertMap convert : convertList) {
			if (entityClass.getName().equals(convert.getEntityName())) {
				convertMap = convert;
				break;
			}
		}
		return convertMap;
	}

	private void checkRowAndColumnExistence(int propValueIndex, int propIndex) {
		checkRowExistence(propValueIndex);
		checkColumnExistence(propIndex);
	}

	private void checkRowAndColumnExistence(int propValueIndex, String propName) {
		checkRowExistence(propValueIndex);
		checkColumnExistence(propName);
	}

	/**
	 * 方法描述：检查指定ProPValue索引是否越界
	 * 
	 * @param propValueIndex
	 */
	private void checkRowExistence(int propValueIndex) {
		// Valid rows run from 0 to getRowCount()-1, so every index fails on an empty Dataset.
		if (isRowIndexOutOfBound(propValueIndex)) {
			throw new IndexOutOfBoundsException("行号越界");
		}
	}

	/**
	 * 方法描述：检查指定列索引是否越界
	 * 
	 * @param propIndex
	 */
	private void checkColumnExistence(int propIndex) {
		if (isColumnIndexOutOfBound(propIndex)) {
			throw new IndexOutOfBoundsException("列号越界");
		}
	}

	/**
	 * 方法描述：检查指定列名是否存在
	 * 
	 * @param propName
	 */
	private void checkColumnExistence(String propName) {
		if (!containsProp(propName)) {
			throw new IndexOutOfBoundsException("列名不存在");
		}
	}

	private boolean isColumnIndexOutOfBound(int index) {
		// getColumnCount is 0 when propNames is null, so every index fails.
		return (index < 0 || index > (getColumnCount() - 1));
	}

	private boolean isRowIndexOutOfBound(int index) {
		return (index < 0 || index > (getRowCount() - 1));
	}

	/**
	 * Compares bean name, column names, types and rows, and ignores display names and totalCount.
	 * Rows are Object[] inside a List, and arrays use identity equals, so equal cell contents in
	 * different row arrays do not match.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Dataset)) {
			return false;
		}
		Dataset castOther = (Dataset) other;
		return new EqualsBuilder().append(this.beanName, castOther.beanName)
				.append(Arrays.asList(this.propNames),
						Arrays.asList(castOther.propNames))
				.append(Arrays.asList(this.propTypes),
						Arrays.asList(castOther.propTypes))
				.append(this.propValues, castOther.propValues).isEquals();
	}

	/**
	 * Uses the same fields as equals, again without display names or totalCount.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.beanName).append(propNames)
				.append(this.propTypes)
				.append(this.propValues).toHashCode();
	}

	/**
	 * Writes the bean name, the comma-joined names, the comma-joined types, and then one
	 * comma-joined line per row, each ended with the platform line separator.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(beanName);
		builder.append(System.getProperty("line.separator"));
		builder.append(StringUtils.join(propNames, ","));
		builder.append(System.getProperty("line.separator"));
		builder.append(StringUtils.join(propTypes, ","));
		builder.append(System.getProperty("line.separator"));
		for (Object[] propValue : propValues) {
			builder.append(StringUtils.join(propValue, ","));
			builder.append(System.getProperty("line.separator"));
		}
		return builder.toString();
	}

	/**
	 * Spell out the field names of this class.
	 */
	public static final String BEAN_NAME = "beanName";
	public static final String PROP_NAMES = "propNames";
	public static final String PROP_CHINESE_NAMES = "propChineseNames";
	public static final String PROP_TYPES = "propTypes";
	public static final String PROP_VALUES = "propValues";
	public static final String PROP_TOTAL_COUNT = "totalCount";

	/**
	 * totalCount starts here and stays here until a non-empty row list is set or setTotalCount is
	 * called.
	 */
	public static final int TOTAL_COUNT_INIT = 0;

	/**
	 * Uses only the given names and values and reads no state of this Dataset. Any object that is
	 * not an Entity is refused with a RuntimeException.
	 */
	public <T extends Entity> T toEntityByRow(Class<T> entityClass,
			String[] propNames, Object[] propValue) {
		Object bean = BeanUtils.createBeanFromProps(entityClass, propNames,
				propValue, false);
		if (!(bean instanceof Entity)) {
			throw new RuntimeException("该实例不是实体实例!");
		}
		return (T) bean;

	}

}
