/*
 * Static guards that throw AssertException when a value is null or empty, or when a list does not
 * hold exactly one element. Each check has its own numeric code and passes the caller's message
 * parameters through. assertPropIsEmpty chains these checks to return a property value from a
 * dataset's first row.
 */
package cn.com.cyrevel.framework.utils;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.exception.AssertException;

import java.util.List;
import java.util.Map;

public abstract class Assert {
	public static void assertIsEmpty(Dataset ds, String errorParam[]) {
		if (ds == null || ds.isEmpty())
			throw new AssertException(1, errorParam);
		else
			return;
	}

	public static void assertIsEmpty(String str, String errorParam[]) {
		if (str == null || "".equals(str))
			throw new AssertException(2, errorParam);
		else
			return;
	}

	public static void assertIsEmpty(Object obj, String errorParam[]) {
		if (obj == null)
			throw new AssertException(3, errorParam);
		else
			return;
	}

	public static void assertIsEmpty(Map map, String errorParam[]) {
		if (map == null || map.size() == 0)
			throw new AssertException(4, errorParam);
		else
			return;
	}

	public static void assertIsEmpty(List<?> list, String errorParam[]) {
		// Code 6 is for a null or zero-size list, kept apart from code 4 for maps and code 3 for
		// plain objects.
		if (list == null || list.size() <= 0)
			throw new AssertException(6, errorParam);
		else
			return;
	}

	/**
	 * Both an empty list and one with two or more elements throw code 5; for example, size 2
	 * throws.
	 */
	public static void assertIsOneRecord(List<?> list, String errorParam[]) {
		if (list == null || list.size() != 1)
			throw new AssertException(5, errorParam);
		else
			return;
	}

	/**
	 * Checks run in order: empty dataset (code 1), missing property (code 7), null value in row 0
	 * (code 8); on success the non-null cell value is returned.
	 */
	public static Object assertPropIsEmpty(Dataset ds, String propName) {
		// Must run first so that a null dataset throws AssertException instead of failing in
		// containsProp.
		assertIsEmpty(ds, (new String[] { "assertPropIsEmpty", "propName" }));
		if (!ds.containsProp(propName))
			throw new AssertException(7, (new String[] { propName }));
		Object replyContent = ds.getCellValue(0, propName);
		if (replyContent == null) {
			throw new AssertException(8, (new String[] { propName }));
		} else {
			return replyContent;
		}
	}
}
