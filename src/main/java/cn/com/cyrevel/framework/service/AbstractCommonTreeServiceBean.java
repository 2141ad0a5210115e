/*
 * Manages tree entities linked by a parent reference instead of a path code, so every walk through
 * the tree is done with repeated queries on parent.id. Descendant ids are collected recursively
 * one level at a time. Listings then fetch every node whose parent id is in that set or is the
 * starting parent. Removal recurses down to the leaves first, and ancestor lookup climbs one
 * parent per query. Storage goes through the ExtendEntityService supplied by the subclass.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.utils.StringUtils;
import cn.com.cyrevel.framework.domain.AbstractTreeEntity;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public abstract class AbstractCommonTreeServiceBean implements CommonTreeService {
	public abstract ExtendEntityService getExtendEntityService();

	@Override
	public <T extends AbstractTreeEntity> void createTopElement(T element, String sessionId) {
		// The sessionId argument is not passed on; createEntity receives null here and in
		// createSubElement.
		getExtendEntityService().createEntity(element, null);
	}

	@Override
	public <T extends AbstractTreeEntity> void createSubElement(Class<T> clazz, String parentId, T element,
			String sessionId) {
		// The parent is looked up in clazz, and a missing parent aborts with a RuntimeException
		// before anything is stored.
		T parent = getExtendEntityService().getEntity(clazz, parentId, null);
		if (parent == null)
			throw new RuntimeException("父资源不存在!");
		element.setParent(parent);
		getExtendEntityService().createEntity(element, null);
	}

	@Override
	public <T extends AbstractTreeEntity> void updateElement(Class<T> clazz, T element, String sessionId) {
		if (element == null || element.getId() == null)
			return;
		T persistedElement = getExtendEntityService().getEntity(clazz, element.getId(), sessionId);
		if (persistedElement == null) {
			return;
		}

		// The parent is resolved again only when the stored node already has a parent, the new
		// parent id is not the literal text "null", and the two ids differ; in every other case
		// the element is saved with whatever parent it carries.
		String persistedParentId = persistedElement.getParentId();
		String newParentId = element.getParentId();

		if (!StringUtils.isEmpty(persistedParentId) && !"null".equals(newParentId)) {
			if (!persistedParentId.equals(newParentId)) {
				T parent = getExtendEntityService().getEntity(clazz, newParentId, sessionId);
				element.setParent(parent);
			}
		}

		getExtendEntityService().updateEntity(element, sessionId);
	}

	/**
	 * 删除资源及其下级资源
	 */
	@Override
	public <T extends AbstractTreeEntity> void removeElementById(Class<T> clazz, String id, String sessionId) {
		// An unknown id is ignored; otherwise the whole subtree under the node is removed along
		// with it.
		T entity = getExtendEntityService().getEntity(clazz, id, sessionId);
		if (entity == null) {
			return;
		}

		removeElementCascade(clazz, entity, sessionId);
	}

	@Override
	public <T extends AbstractTreeEntity> T getElementById(Class<T> clazz, String id, String sessionId) {
		return getExtendEntityService().getEntity(clazz, id, sessionId);
	}

	@Override
	public <T extends AbstractTreeEntity> List<T> getAllElement(Class<T> clazz, String sessionId) {
		return getExtendEntityService().getEntities(clazz, sessionId);
	}

	@Override
	public <T extends AbstractTreeEntity> List<T> getElementsByParentId(Class<T> clazz, String parentId, Page page,
			String sessionId) {
		List<String> ids = new ArrayList<String>();
		// An empty id list means only nodes whose parent is parentId match, that is, the direct
		// children.
		return getElementsByIds(parentId, page, clazz, ids, null, null, sessionId);
	}

	@Override
	public <T extends AbstractTreeEntity> List<Object> getElementsByParentId(Class<T> clazz, String parentId, Page page,
			String[] fields, String sessionId) {
		List<String> ids = new ArrayList<String>();
		return getElementsByIds(parentId, page, clazz, ids, fields, null, sessionId);
	}

	@Override
	public <T extends AbstractTreeEntity> List<Object> getElementsByParentId(Class<T> clazz, String parentId, Page page,
			String[] fields, Map<String, Object> params, String sessionId) {
		List<String> ids = new ArrayList<String>();
		return getElementsByIds(parentId, page, clazz, ids, fields, params, sessionId);
	}

	@Override
	public <T extends AbstractTreeEntity> List<T> getElementsCascadeByParentId(Class<T> clazz, String parentId,
			Page page, String sessionId) {
		// ids holds every descendant, and getElementsByIds adds parentId, so the query returns
		// each node whose parent is the start node or one of its descendants, which is the whole
		// subtree below it.
		List<String> ids = getElementsIdCascadeByParentId(clazz, parentId, sessionId);
		return getElementsByIds(parentId, page, clazz, ids, null, null, sessionId);
	}

	@Override
	public <T extends AbstractTreeEntity> List<String> getElementsIdCascadeByParentId(Class<T> clazz, String parentId,
			String sessionId) {
		// Collects depth-first: all direct children are added first, then each child's subtree in
		// turn. For A with children B and C, where B has child D, the result is B, C, D. Each node
		// visited costs one query.
		List<String> allElementsId = new ArrayList<String>();
		List<String> childrenElementId = getElementsIdByParentId(clazz, parentId, sessionId);
		allElementsId.addAll(childrenElementId);
		for (String childElementId : childrenElementId) {
			allElementsId.addAll(getElementsIdCascadeByParentId(clazz, childElementId, sessionId));
		}

		return allElementsId;
	}

	/** 只取直接子节点的id */
	@Override
	public <T extends AbstractTreeEntity> List<String> getElementsIdByParentId(Class<T> clazz, String parentId,
			String sessionId) {
		// The query text is built from the entity class name and orders children by sequence; a
		// node with no children yields an empty list.
		String ql = new StringBuilder("select o.id from ").append(clazz.getName())
				.append(" o where o.parent.id = :parentId order by o.sequence").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", parentId);
		List<Object> result = getExtendEntityService().query(ql, params, sessionId);
		List<String> childrenIds = new ArrayList<String>();
		if (!CollectionUtils.isEmpty(result)) {
			for (Object obj : result) {
				childrenIds.add((String) obj);
			}
		}
		return childrenIds;
	}

	@Override
	public <T extends AbstractTreeEntity> List<Object> getElementsCascadeByParentId(Class<T> clazz, String parentId,
			Page page, String fields[], String sessionId) {
		List<String> ids = getElementsIdCascadeByParentId(clazz, parentId, sessionId);
		return getElementsByIds(parentId, page, clazz, ids, fields, null, sessionId);
	}

	private <T extends AbstractTreeEntity> void removeElementCascade(Class<T> clazz, T element, String sessionId) {
		// The direct children are removed recursively, so descendants are removed before the
		// element itself.
		List<T> children = getElementsByParentId(clazz, element.getId(), null, sessionId);
		if (!CollectionUtils.isEmpty(children)) {
			for (T child : children) {
				removeElementCascade(clazz, child, sessionId);
			}
		}
		getExtendEntityService().removeEntity(element, sessionId);
	}

	/** 根据parentId及ids查找子节点 */
	private <T extends AbstractTreeEntity> List getElementsByIds(String parentId, Page page, Class<T> clazz,
			List<String> ids, String[] fields, Map<String, Object> params, String sessionId) {
		// ids is modified: parentId is appended to the caller's list before that list is used in
		// the IN filter.
		QuerySettings<T> query = QuerySettings.create(clazz);
		ids.add(parentId);
		query.in("parent.id", ids);
		query.setFields(fields);
		query.asc("sequence");
		// Each params entry adds an equality filter on top of the parent filter.
		if (!MapUtils.isEmpty(params)) {
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				query.eq(key, params.get(key));
			}
		}
		query.setPage(page);

		return getExtendEntityService().find(query, sessionId);
	}

	/** 查找所有的父节点ID */
	@Override
	public <T extends AbstractTreeEntity> List<String> getParentsIdCascadeById(Class<T> clazz, String id,
			String sessionId) {
		// Recurses upward one level per call, so the list runs from the direct parent to the root;
		// it stops when a lookup returns null or an empty string.
		List<String> parentElementsId = new ArrayList<String>();
		String parentId = getParentIdCascadeById(clazz, id, sessionId);
		if (!StringUtils.isEmpty(parentId)) {
			parentElementsId.add(parentId);
			parentElementsId.addAll(getParentsIdCascadeById(clazz, parentId, sessionId));
		}
		return parentElementsId;
	}

	@Override
	public <T extends AbstractTreeEntity> String getParentIdCascadeById(Class<T> clazz, String id, String sessionId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Reads only the parent.id column of the node; an unknown id gives an empty result, and
		// the method then returns null.
		List<Object> result = getExtendEntityService()
				.query(new StringBuilder("select o.parent.id from ").append(clazz.getName())
						.append(" o where o.id = :id order by o.sequence").toString(), params, sessionId);
		if (!CollectionUtils.isEmpty(result)) {
			return (String) result.get(0);
		}
		return null;
	}

}
