/*
 * Moves data between Datasets and query inputs and results. It reads paging values and a field
 * list from row 0 of a request dataset. It also builds result Datasets from lists of beans,
 * Object[] rows or single values. The convertToDataset overloads all funnel into the one taking an
 * int totalCount, which stamps that count on the result.
 */
package cn.com.cyrevel.framework.utils;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

public abstract class DatasetUtils {
	public final static String FIELDS = "fields";
	private static final String FIELDS_SEPARATOR = "_";

	/**
	 * Absent or null firstResult and maxResults fall back to 0, so a dataset without them yields
	 * Page(0, 0). Non-null values must be Integer or the cast throws ClassCastException.
	 */
	public static Page getPage(Dataset dataset) {
		int index = 0;
		Object obj = null;
		if (dataset.containsProp("firstResult")) {
			obj = dataset.getCellValue(0, "firstResult");
			if (obj != null)
				index = ((Integer) obj).intValue();
		}
		int size = 0;
		if (dataset.containsProp("maxResults")) {
			obj = dataset.getCellValue(0, "maxResults");
			if (obj != null)
				size = ((Integer) obj).intValue();
		}
		return new Page(index, size);
	}

	/**
	 * Returns null both when the property is absent and when its collection is null or empty,
	 * never an empty array. The row-0 value must be a Collection of String.
	 */
	public static String[] getFields(Dataset dataset) {
		if (!dataset.containsProp("fields"))
			return null;
		Collection<String> fields = (Collection) dataset.getCellValue(0,
				"fields");
		if (!CollectionUtils.isEmpty(fields))
			return fields.toArray(new String[0]);
		else
			return null;
	}

	public static boolean isEmpty(Dataset dataset) {
		return dataset == null || dataset.isEmpty();
	}

	/**
	 * Splits the row-0 string under key on symbol. It returns null when the key is absent or the
	 * value is empty.
	 */
	public static String[] getArrayValueBySymbol(Dataset ds, String key,
			String symbol) {
		String result[] = null;
		if (ds.containsProp(key)) {
			String value = (String) ds.getCellValue(0, key);
			if (StringUtils.isEmpty(value))
				return null;
			result = StringUtils.delimitedListToStringArray(value, symbol);
		}
		return result;
	}

	/**
	 * No field restriction and a total count of 0.
	 */
	public static <T> Dataset toDataset(List<T> result, Class<T> clazz) {
		return convertToDataset(result, clazz, null, 0);
	}

	/**
	 * Field list and total count both come from fieldDs, so fieldDs must be non-null.
	 */
	public static <T> Dataset convertToDataset(List<T> result, Class<T> clazz,
			Dataset fieldDs) {
		String[] fields = getFields(fieldDs);
		if (fieldDs.containsProp("fields"))
			fields = getFields(fieldDs);
		return convertToDataset(result, clazz, fields, fieldDs.getTotalCount());
	}

	public static <T> Dataset convertToDataset(List<T> result, Class<T> clazz,
			String fields[], Page page) {
		// A null page gives a total count of 0.
		int totalCount = page == null ? 0 : page.getTotalCount();
		return convertToDataset(result, clazz, fields, totalCount);
	}

	/**
	 * The row layout is chosen from the first element only. Beans of clazz become one row each,
	 * trimmed to fields when given. Object[] elements are added as rows with fields as the
	 * columns. Anything else is put whole into a one-column row.
	 */
	public static <T> Dataset convertToDataset(List<T> result, Class<T> clazz,
			String fields[], int totalCount) {
		String qname = clazz.getName();
		// Null or empty input still yields a dataset named by the class, with columns only when
		// fields were given; no total count is set on this path.
		if (CollectionUtils.isEmpty(result)) {
			if (ArrayUtils.isEmpty(fields))
				return Dataset.emptyDataset(qname);
			else
				return Dataset.emptyDataset(qname, fields);
		}
		T first = result.get(0);
		Dataset ds;
		// The remaining elements are assumed to have the same type as the first.
		if (clazz.isAssignableFrom(first.getClass())) {
			ds = Dataset.fromBeans(result);
			if (!ArrayUtils.isEmpty(fields))
				ds = ds.subDataset(fields);
			ds.setTotalCount(totalCount);
			return ds;
		}
		if (Object[].class.isAssignableFrom(first.getClass())) {
			// Each array is added as it is, so its length should match fields.
			ds = Dataset.emptyDataset(qname, fields);
			for (T row : result)
				ds.addRow((Object[]) row);

			ds.setTotalCount(totalCount);
			return ds;
		}
		if (Object.class.isAssignableFrom(first.getClass())
				|| String.class.isAssignableFrom(first.getClass())) {
			ds = Dataset.emptyDataset(qname, fields);
			for (T pojo : result)
				ds.addRow(new Object[] { pojo });

			ds.setTotalCount(totalCount);
			return ds;
		} else {
			throw new RuntimeException("logic should not touch here");
		}
	}

	/**
	 * Builds one row with one cell holding obj, under a single column declared as String whatever
	 * obj's runtime type.
	 */
	public static Dataset convertFromObject(String qname, String fieldName,
			Object obj) {
		List<Object[]> data = new ArrayList<Object[]>();
		data.add(new Object[] { obj });
		Dataset result = new Dataset(qname, new String[] { fieldName },
				new Class[] { String.class },
				new String[] { "" }, data);
		return result;
	}

	public static <T> Dataset convertToDatasetWithNoType(List<Object[]> result,
			String fields[], Page page) {
		Dataset datasetResult = null;
		// With one field, each list element is stored whole as the single cell. With several
		// fields, the arrays are passed straight through as rows.
		if (fields.length == 1) {
			datasetResult = convertFromObject("", fields[0], null);
			// Removes the placeholder row holding null that convertFromObject added, leaving only
			// the column definition.
			datasetResult.clear();
			for (Object value : result) {
				datasetResult.addRow(new Object[] { value });
			}
		} else {
			datasetResult = new Dataset("", fields, new String[0], result);
		}
		int totalCount = page == null ? 0 : page.getTotalCount();
		datasetResult.setTotalCount(totalCount);
		return datasetResult;
	}
}
