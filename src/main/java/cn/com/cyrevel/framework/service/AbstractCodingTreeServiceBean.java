/*
 * Manages tree entities whose place in the tree is stored in a string code built from fixed-width
 * numeric cells, one cell per layer, so a node's code is its parent's code plus one more cell.
 * When a node is created, the existing sibling codes are read and the node gets the next free cell
 * number, together with a layer one deeper than its parent. Lookups for children, descendants and
 * ancestors are code-prefix matches, combined with layer filters or with codes cut back on cell
 * boundaries. All storage and queries go through the ExtendEntityService returned by the
 * subclass's getExtendEntityService.
 */
package cn.com.cyrevel.framework.service;

import org.apache.commons.collections.CollectionUtils;
import cn.com.cyrevel.framework.common.TreeConstant;
import cn.com.cyrevel.framework.domain.AbstractCodingTreeEntity;
import cn.com.cyrevel.framework.exception.BeanUtilsException;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;
import cn.com.cyrevel.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public abstract class AbstractCodingTreeServiceBean implements CommonCodingTreeService {
	/**
	 * Layer number given to root nodes; each child layer is its parent's layer plus one.
	 */
	public static final int TOP_LAYER = 1;

	@Override
	public abstract ExtendEntityService getExtendEntityService();

	@Override
	public <T extends AbstractCodingTreeEntity> void createTopElement(T element, String sessionId) {
		// Top nodes get layer 1 and a single-cell code with the next free number among existing
		// layer-1 codes; layer and code are set before createEntity so they are stored with the
		// entity.
		Integer layer = TOP_LAYER;
		String code = getTopLayerCode(element.getClass(), layer, sessionId);
		element.setLayer(layer);
		element.setCode(code);
		getExtendEntityService().createEntity(element, sessionId);
	}

	private <T extends AbstractCodingTreeEntity> String getTopLayerCode(Class<T> clazz, Integer layer, String sessionId) {
		// With no top nodes yet, the first code is 1 padded to one cell; otherwise getCurrentCode
		// takes the highest existing cell plus one. For example, with a cell length of 3, an empty
		// tree gives "001" and existing codes "001" and "004" give "005".
		String code = null;
		List<String> codeList = getTopNodesCodes(clazz, layer, sessionId);
		if (!CollectionUtils.isEmpty(codeList)) {
			code = getCurrentCode(codeList);
		} else {
			code = getCurrentNubStr("", 1);
		}
		return code;
	}

	/** 生成当前节点号 */
	private static String getCurrentNubStr(String parentCode, Integer currentNubmer) {
		// Left-pads the number with zeros to CELL_CODE_LENGTH and appends it to parentCode; with a
		// cell length of 3, parent "001" and number 7 give "001007". If the number has more digits
		// than a cell, leftLength is negative, the loop adds nothing and the number is appended as
		// is.
		String currentNubStr = String.valueOf(currentNubmer);
		Integer leftLength = TreeConstant.CELL_CODE_LENGTH - currentNubStr.length();
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(parentCode);
		for (int i = 0; i < leftLength; i++) {
			strBuffer.append("0");
		}
		strBuffer.append(currentNubStr);
		return strBuffer.toString();
	}

	/** 获取当前节点的code */
	private static String getCurrentCode(List<String> subNodeCodes) {
		// Every code in the list is taken to have the same length and parent prefix as the first
		// entry; get(0) needs a non-empty list, so both callers check for emptiness first. Example
		// with a cell length of 3: "001002" and "001005" give startIndex 3, prefix "001", numbers
		// 2 and 5, and result "001006".
		int length = subNodeCodes.size();
		int startIndex = subNodeCodes.get(0).length() - TreeConstant.CELL_CODE_LENGTH;
		String parentCode = subNodeCodes.get(0).substring(0, startIndex);
		Integer[] intArray = new Integer[length];
		// 提取每个节点最后一级的code号
		for (int i = 0; i < length; i++) {
			// parseInt throws NumberFormatException if the last cell of a code holds anything but
			// digits.
			intArray[i] = Integer.parseInt(subNodeCodes.get(i).substring(startIndex));
		}

		Integer maxNumber = getMaxNubmer(intArray);
		Integer currentNubmer = maxNumber + 1;
		String currentNubStr = getCurrentNubStr("", currentNubmer);
		return new StringBuilder(parentCode).append(currentNubStr).toString();
	}

	/** 查找最大值 */
	private static Integer getMaxNubmer(Integer[] intArray) {
		// Starting from 0 means an empty array yields 0 and negative values are never chosen.
		Integer maxNumber = 0;
		for (int i = 0; i < intArray.length; i++) {
			if (intArray[i] > maxNumber) {
				maxNumber = intArray[i];
			}
		}
		return maxNumber;
	}

	private <T extends AbstractCodingTreeEntity> List<String> getTopNodesCodes(Class<T> clazz, Integer layer, String sessionId) {
		// Selects only the code column of every node on the given layer, so the list holds strings
		// rather than entities.
		QuerySettings querySettings = QuerySettings.create(clazz);
		querySettings.eq("layer", layer);
		querySettings.setField("code");

		return getExtendEntityService().find(querySettings, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> void createSubElement(String parentId, T element, String sessionId) {
		String code = null;
		// With a parentId, the parent is loaded here and again inside getSubNodesCodes; the
		// child's layer is parentLayer + 1 and its code extends the parent's code by one cell.
		Integer subLayer = 0;
		T parentNode = null;
		// With no parentId the element becomes a top node numbered as createTopElement numbers it,
		// and its parent stays null.
		if (!StringUtils.isEmpty(parentId)) {
			parentNode = (T) getExtendEntityService().getEntity(element.getClass(), parentId, sessionId);
			Integer parentLayer = parentNode.getLayer();
			subLayer = parentLayer + 1;
			String parentCode = parentNode.getCode();
			List<String> codeList = getSubNodesCodes(element.getClass(), parentId, sessionId);
			if (!CollectionUtils.isEmpty(codeList)) {
				code = getCurrentCode(codeList);
			} else {
				// The first child of a parent is numbered 0, while the first top node is numbered
				// 1: with a cell length of 3 and parent "001", the first child gets "001000".
				code = getCurrentNubStr(parentCode, 0);
			}
		} else {
			subLayer = TOP_LAYER;
			code = getTopLayerCode(element.getClass(), subLayer, sessionId);
		}
		element.setParent(parentNode);
		// Layer and code must be set before createEntity so the row is stored with its position in
		// the tree.
		element.setLayer(subLayer);
		element.setCode(code);
		getExtendEntityService().createEntity(element, sessionId);
	}

	/** 查找子节点的code */
	private <T extends AbstractCodingTreeEntity> List<String> getSubNodesCodes(Class<T> nodeClass, String id, String sessionId) {
		// Children are matched by layer equal to the parent's layer + 1 and a code starting with
		// the parent's code; the layer filter keeps deeper descendants that share the prefix out
		// of the sibling list.
		AbstractCodingTreeEntity parentNode = getExtendEntityService().getEntity(nodeClass, id, sessionId);
		Integer layer = parentNode.getLayer();
		Integer subLayer = layer + 1;
		String parentCode = parentNode.getCode();

		QuerySettings querySettings = QuerySettings.create(nodeClass);
		querySettings.eq("layer", subLayer);
		querySettings.startsWithText("code", parentCode);
		querySettings.setField("code");
		return getExtendEntityService().find(querySettings, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> void updateElement(T element, String sessionId) {
		// The element is passed straight through; code, layer and parent are not recomputed, so
		// changing them here does not renumber any subtree.
		getExtendEntityService().updateEntity(element, sessionId);
	}

	/**
	 * 删除父节点及子节点.
	 */
	@Override
	public <T extends AbstractCodingTreeEntity> void removeElementCascadeById(Class<T> clazz, String id, String sessionId) {
		// Descendants are found by code prefix alone, at any depth, and the parent is appended
		// before everything is removed in one removeEntities call.
		T parentNode = getExtendEntityService().getEntity(clazz, id, sessionId);
		String parentCode = parentNode.getCode();
		List<T> subNodes = findAllSubNodes(clazz, parentCode, sessionId);
		subNodes.add(parentNode);
		getExtendEntityService().removeEntities(subNodes, sessionId);
	}

	/**
	 * 只删除一个节点.
	 */
	@Override
	public <T extends AbstractCodingTreeEntity> void removeElementById(Class<T> clazz, String id, String sessionId) {
		// Only this node is removed; its descendants stay stored with codes that still start with
		// its code.
		T entity = getExtendEntityService().getEntity(clazz, id, sessionId);
		getExtendEntityService().removeEntity(entity, sessionId);
	}

	private <T extends AbstractCodingTreeEntity> List<T> findAllSubNodes(Class<T> nodeClass, String parentCode, String sessionId) {
		QuerySettings querySettings = QuerySettings.create(nodeClass);
		// There is no layer filter, so every node whose code starts with parentCode is matched,
		// whatever its depth.
		querySettings.startsWithText("code", parentCode);

		return getExtendEntityService().find(querySettings, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> T getElementById(Class<T> clazz, String id, String sessionId) {
		return getExtendEntityService().getEntity(clazz, id, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<T> getAllElement(Class<T> clazz, String sessionId) {
		return getExtendEntityService().getEntities(clazz, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<String> getParentsIdCascadeById(Class<T> clazz, String id, String sessionId) {
		T parentNode = getExtendEntityService().getEntity(clazz, id, sessionId);
		// Ancestor codes are derived from this node's code alone and then turned into ids with a
		// single query.
		String code = parentNode.getCode();
		List<String> codeList = getParentCodes(code);
		return getIdList(clazz, codeList, sessionId);
	}

	private List<String> getParentCodes(String code) {
		List<String> codeList = new ArrayList<String>();
		if (StringUtils.isEmpty(code) || code.length() <= TreeConstant.CELL_CODE_LENGTH)
			return codeList;

		// Each ancestor code is a prefix that ends on a cell boundary, shortest first, and the
		// node's own full code is left out. With a cell length of 3, "001002003" gives number 3
		// and the list "001", "001002"; a code of one cell or less has no ancestors and returns an
		// empty list.
		Integer strLength = code.length();
		Integer number = strLength / TreeConstant.CELL_CODE_LENGTH;
		for (int i = 0; i < number - 1; i++) {
			codeList.add(code.substring(0, (i + 1) * TreeConstant.CELL_CODE_LENGTH));
		}
		return codeList;
	}

	private <T extends AbstractCodingTreeEntity> List<String> getIdList(Class<T> clazz, List<String> codeList, String sessionId) {
		QuerySettings<T> querySettings = QuerySettings.create(clazz);
		// Selects only the id column of the nodes whose code is in codeList.
		querySettings.in("code", codeList);
		querySettings.setField("id");
		return getExtendEntityService().find(querySettings, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> String getParentIdCascadeById(Class<T> clazz, String id, String sessionId) {
		// An empty id or a missing node yields an empty string, while a top node or a node whose
		// parent code matches nothing yields null.
		if (StringUtils.isEmpty(id))
			return new String("");

		T parentNode = getExtendEntityService().getEntity(clazz, id, sessionId);
		if (parentNode == null) {
			return new String("");
		}
		String code = parentNode.getCode();

		if (code.length() > TreeConstant.CELL_CODE_LENGTH) {
			// 查询父编码
			String parentCode = code.substring(0, code.length() - TreeConstant.CELL_CODE_LENGTH);
			QuerySettings<T> querySettings = QuerySettings.create(clazz);
			querySettings.eq("code", parentCode);
			List<T> parentNodeResults = getExtendEntityService().find(querySettings, sessionId);
			if (!CollectionUtils.isEmpty(parentNodeResults)) {
				return parentNodeResults.get(0).getId();
			}
		}

		return null;
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<T> getElementsByQuerysettings(QuerySettings<T> querySettings, String sessionId) {
		return getExtendEntityService().find(querySettings, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<T> getElementsByParentIdQuerySettings(Class<T> clazz, String parentId, boolean isCascade, QuerySettings<T> settings,
			String[] fields, String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<T>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			BeanUtilsException.throwPzhBaseException("没有获得父节点信息");
		// settings is the caller's object and is changed in place by the filters and ordering
		// added below.
		Integer parentLayer = parentNode.getLayer();
		String parentCode = parentNode.getCode();

		if (isCascade) { // 是级联查询
			// A layer of at least parentLayer, combined with the code prefix, matches the parent
			// itself as well as every descendant.
			settings.ge("layer", parentLayer);
		} else {
			// 非级联查询
			settings.eq("layer", parentLayer + 1);
		}

		settings.startsWithText("code", parentCode);
		// Fields are replaced only when some are given; otherwise the selection already in
		// settings is kept.
		if (fields != null && fields.length > 0)
			settings.setFields(fields);
		// Results are ordered by layer first, then by sequence within a layer.
		settings.asc("layer");
		settings.asc("sequence");
		return getExtendEntityService().find(settings, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<T> getElementsByParentId(Class<T> clazz, String parentId, Page page, String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<T>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			return new ArrayList<T>();
		Integer parentLayer = parentNode.getLayer();
		String parentCode = parentNode.getCode();

		Map<String, Object> params = new HashMap<String, Object>();

		// An empty params map adds no extra equality filters.
		return getElementsByParentCode(clazz, page, parentCode, parentLayer, null, params, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<Object> getElementsByParentId(Class<T> clazz, String parentId, Page page, String[] fields, String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<Object>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			return new ArrayList<Object>();
		Integer parentLayer = parentNode.getLayer();
		String parentCode = parentNode.getCode();

		Map<String, Object> params = new HashMap<String, Object>();

		return getElementsByParentCode(clazz, page, parentCode, parentLayer, fields, params, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<Object> getElementsByParentIdConditions(Class<T> clazz, String parentId, Page page, String[] fields, Map<String, Object> params,
			String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<Object>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			return new ArrayList<Object>();
		Integer parentLayer = parentNode.getLayer();
		String parentCode = parentNode.getCode();

		return getElementsByParentCode(clazz, page, parentCode, parentLayer, fields, params, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<T> getElementsCascadeByParentId(Class<T> clazz, String parentId, Page page, String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<T>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			return new ArrayList<T>();
		String parentCode = parentNode.getCode();

		return getSubElementsByCodeCascade(clazz, page, parentCode, null, null, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<String> getElementsIdCascadeByParentId(Class<T> clazz, String parentId, String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<String>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			return new ArrayList<String>();

		String parentCode = parentNode.getCode();

		return getElementIdsByCode(clazz, parentCode, null, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<String> getElementsIdByParentId(Class<T> clazz, String parentId, String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<String>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			return new ArrayList<String>();

		Integer parentLayer = parentNode.getLayer();
		String parentCode = parentNode.getCode();

		return getElementIdsByCode(clazz, parentCode, parentLayer, sessionId);
	}

	@Override
	public <T extends AbstractCodingTreeEntity> List<Object> getElementsCascadeByParentId(Class<T> clazz, String parentId, Page page, String[] fields, String sessionId) {
		if (StringUtils.isEmpty(parentId))
			return new ArrayList<Object>();
		T parentNode = getExtendEntityService().getEntity(clazz, parentId, sessionId);
		if (parentNode == null)
			return new ArrayList<Object>();
		String parentCode = parentNode.getCode();

		return getSubElementsByCodeCascade(clazz, page, parentCode, fields, null, sessionId);
	}

	/**
	 * Matches nodes on the parent's layer or the next one whose code starts with parentCode, so
	 * once sorted by layer the result is the parent itself followed by its direct children. Each
	 * params entry becomes an equality filter; page and fields are applied as given, including
	 * null fields.
	 */
	private <T extends AbstractCodingTreeEntity> List getElementsByParentCode(Class<T> clazz, Page page, String parentCode, Integer parentLayer, String[] fields,
			Map<String, Object> params, String sessionId) {
		QuerySettings<T> querySettings = QuerySettings.create(clazz);
		if (!MapUtils.isEmpty(params)) {
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				querySettings.eq(key, params.get(key));
			}
		}
		querySettings.startsWithText("code", parentCode);
		querySettings.in("layer", new Integer[] { parentLayer, parentLayer + 1 });
		querySettings.setPage(page);
		querySettings.asc("layer");
		querySettings.asc("sequence");
		querySettings.setFields(fields);
		return getExtendEntityService().find(querySettings, sessionId);
	}

	/** 子孙对象 */
	private <T extends AbstractCodingTreeEntity> List getSubElementsByCodeCascade(Class<T> clazz, Page page, String parentCode, String[] fields, Map<String, Object> params,
			String sessionId) {
		// Works like getElementsByParentCode without the layer filter, so every descendant at any
		// depth is matched, plus the parent, whose code equals the prefix.
		QuerySettings<T> querySettings = QuerySettings.create(clazz);
		if (!MapUtils.isEmpty(params)) {
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				querySettings.eq(key, params.get(key));
			}
		}
		querySettings.startsWithText("code", parentCode);
		querySettings.setPage(page);
		querySettings.asc("layer");
		querySettings.asc("sequence");
		querySettings.setFields(fields);
		return getExtendEntityService().find(querySettings, sessionId);
	}

	/** 子孙节点的ID */
	private <T extends AbstractCodingTreeEntity> List<String> getElementIdsByCode(Class<T> clazz, String parentCode, Integer parentLayer, String sessionId) {
		// With parentLayer null, every node under the prefix is matched, the parent included; with
		// a layer, only the ids of the direct children come back.
		QuerySettings<T> querySettings = QuerySettings.create(clazz);
		querySettings.startsWithText("code", parentCode);
		if (parentLayer != null) {// 只取下一级的id
			querySettings.eq("layer", parentLayer + 1);
		}
		querySettings.setField("id");
		return getExtendEntityService().find(querySettings, sessionId);
	}
}
