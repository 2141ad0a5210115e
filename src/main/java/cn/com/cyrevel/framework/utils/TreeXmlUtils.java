/*
 * Builds an indented UTF-8 XML string describing a tree of BaseTree entities for a tree widget.
 * Every public overload passes into the four-argument constructTreeXml, which creates a "tree"
 * element and adds one item for each top-level entity through createRootItem, which then recurses
 * through createItem for all descendants. The checkedList collection is shared through the whole
 * walk: each matched id is removed from it, so the caller's collection is changed. Extra bean
 * properties go only onto non-root items, and generator output goes only onto non-root leaves.
 */
package cn.com.cyrevel.framework.utils;

import cn.com.pzhsteel.utils.BeanUtils;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.interfaces.BaseTree;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class TreeXmlUtils {
	
	/** 树节点名称 */
	public static final String ELEMENT_TREE = "tree";
	/** 叶子节点名称 */
	public static final String ELEMENT_ITEM = "item";
	
	/** 节点ID */
	public static final String ATTRIBUTE_ID = "id";
	/** 节点是否单选 */
	public static final String ATTRIBUTE_RADIO = "radio";
	/** 节点Tooltip信息 */
	public static final String ATTRIBUTE_TOOLTIP = "tooltip";
	/** 节点文本内容 */
	public static final String ATTRIBUTE_TEXT = "text";
	/** 节点是否可以打开 */
	public static final String ATTRIBUTE_OPEN = "open";
	/** 节点是否被选中 */
	public static final String ATTRIBUTE_CHECKED = "checked";
	/** 根节点ID */
	public static final String VALUE_ZERO = "0";
	/** 静态属性，值为1 */
	public static final String VALUE_ONE = "1";
	/** 迭代中父节点是否被选中 */
	public static final String ATTRIBUTE_SELECT = "select";
	
	/**
	 * 生成树节点的DOM的XML字符串
	 * @param entities 实体列表
	 * @return 树节点DOM的XML字符串
	 */
	public static <T extends BaseTree> String constructTreeXml(Collection<T> entities) {
		// With only entities given, the checked list, extra properties and generator are all null,
		// so items get only the fixed attributes.
		return constructTreeXml(entities, null, null, null);
	}
	
	/**
	 * 生成树节点的DOM的XML字符串
	 * @param entities 实体列表
	 * @param properties dhtmlx的数据项的properties
	 * @return 树节点DOM的XML字符串
	 */
	public static <T extends BaseTree> String constructTreeXml(Collection<T> entities, Collection<String> properties) {
		return constructTreeXml(entities, null, properties, null);
	}
	
	/**
	 * 生成树节点的DOM的XML字符串
	 * @param entities 实体列表
	 * @param checkedList 选中项的Id列表
	 * @param properties dhtmlx的数据项的properties
	 * @return 树节点DOM的XML字符串
	 */
	public static <T extends BaseTree> String constructTreeXml(Collection<T> entities, Collection<String> checkedList, 
			Collection<String> properties) {
		return constructTreeXml(entities, checkedList, properties, null);
	}
	
	/**
	 * 生成DOM的XML字符串
	 * @param entities 实体列表
	 * @param domGenerator XML生成器
	 * @return 树节点DOM的XML字符串
	 */
	public static <T extends BaseTree> String constructRelationTreeXml(Collection<T> entities, DomGenerator domGenerator) {
		// Generator output is added only to non-root items that have no children.
		return constructTreeXml(entities, null, null, domGenerator);
	}
	
	/**
	 * 生成树节点的DOM的XML字符串
	 * @param entities 实体列表
	 * @param checkedList 选中项的Id列表
	 * @param properties dhtmlx的数据项的properties
	 * @param domGenerator XML生成器
	 * @return 树节点DOM的XML字符串
	 */
	public static <T extends BaseTree> String constructTreeXml(Collection<T> entities, Collection<String> checkedList, 
			Collection<String> properties, DomGenerator domGenerator) {
		Document doc = new Document();
		Element tree = createTreeElement();
		// The tree element becomes the document root; items are attached to it below.
		doc.setContent(tree);
		// Null or empty entities still give a tree element, just with no items.
		if (!CollectionUtils.isEmpty(entities)) {
			for (T rootEntity : entities) {
				// Each listed entity becomes a top-level item and its children are reached
				// recursively, so an entity that is both listed here and a child of another
				// appears twice.
				tree.addContent(createRootItem(rootEntity, checkedList, properties, domGenerator));
			}
		}
		// 转换生成XML字符串
		String strFromXml = generateXmlString(doc);
		LogUtils.getSingleton().debug(strFromXml);
		return strFromXml;
	}
	
	/**
	 * XML格式转换成字符串
	 * @param doc doc格式的文件
	 * @return XML字符串
	 */
	private static String generateXmlString(Document doc) {
		// 由Jdom提供的方法，得到String
		ByteArrayOutputStream byteRep = new ByteArrayOutputStream();
		XMLOutputter docWriter = new XMLOutputter();
		String strFromXml = null;
		try {
			// Pretty format indents the output; the encoding set here is the one declared in the
			// XML header.
			Format format = Format.getPrettyFormat();
			format.setEncoding("UTF-8");
			docWriter.setFormat(format);
			docWriter.output(doc, byteRep);
			// Decoding with the same charset used for writing keeps the string consistent with the
			// declared encoding.
			strFromXml = byteRep.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.getSingleton().error("树形实体转换为XML格式异常", e);
			// The thrown exception carries only the message; the original cause appears only in
			// the log.
			throw new RuntimeException("树形实体转换为XML格式异常");
		}
		return strFromXml;
	}

	/**
	 * 创建Root的Node
	 * @param entity 树节点实体
	 * @param checkedList 选中项的Id列表
	 * @param properties dhtmlx的数据项的properties
	 * @param domGenerator XML生成器
	 * @return Node
	 */
	private static <T extends BaseTree> Element createRootItem(T entity, Collection<String> checkedList, 
			Collection<String> properties, DomGenerator domGenerator) {
		// 生成根结点元素
		Map<String, String> attributes = new HashMap<String, String>();
		// Root items never receive the extra properties or generator output; those are only handed
		// down to their children.
		attributes.put(ATTRIBUTE_TOOLTIP, entity.gainTooptip());
		attributes.put(ATTRIBUTE_TEXT, entity.gainName());
		attributes.put(ATTRIBUTE_ID, entity.gainNodeId());
		// 根节点始终打开状态
		attributes.put(ATTRIBUTE_OPEN, VALUE_ONE);
		// 根节点始终虚选状态
		attributes.put(ATTRIBUTE_SELECT, VALUE_ONE);
		// Root items are matched against the checked list by node id, through the overload that
		// marks and removes a matching id.
		Element rootElement = createElement(ELEMENT_ITEM, checkedList, attributes);
		// 递归创建子节点
		Collection<T> children = (Collection<T>) entity.getChildren();
		if (!CollectionUtils.isEmpty(children)) {
			for (T child : children) {
				// Even first-level children go through createItem, so checking for them matches on
				// getId() rather than node id.
				rootElement.addContent(createItem(child, checkedList, properties, domGenerator));
			}
		}
		return rootElement;
	}
	
	/**
	 * 创建Item的Node
	 * @param entity 树节点实体
	 * @param checkedList 选中项的Id列表
	 * @param properties 数据项的properties
	 * @param domGenerator XML生成器
	 * @return Node
	 */
	private static <T extends BaseTree> Element createItem(T entity, Collection<String> checkedList, 
			Collection<String> properties, DomGenerator domGenerator) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put(ATTRIBUTE_TOOLTIP, entity.gainTooptip());
		attributes.put(ATTRIBUTE_ID, entity.gainNodeId());
		attributes.put(ATTRIBUTE_TEXT, entity.gainName());
		// A matching id is removed once used, so a repeated id is marked only on the first node
		// reached in depth-first order.
		if (!CollectionUtils.isEmpty(checkedList) && checkedList.contains(entity.getId())) {
			attributes.put(ATTRIBUTE_CHECKED, VALUE_ONE);
			checkedList.remove(entity.getId());
		}
		if (!CollectionUtils.isEmpty(properties)) {
			for (String property : properties) {
				// Properties are put after the fixed attributes, so a property named "text" or
				// "id" replaces that value.
				attributes.put(property, BeanUtils.getProperty(entity, property));
			}
		} 
		Element itemElement = createElement(ELEMENT_ITEM, attributes);
		// 递归创建子节点
		Collection<T> children = (Collection<T>) entity.getChildren();
		if (!CollectionUtils.isEmpty(children)) {
			for (T child : children) {
				itemElement.addContent(createItem(child, checkedList, properties, domGenerator));
			}
			// Returning here keeps generator output off any item that has children.
			return itemElement;
		} 
		if (domGenerator != null) {
			itemElement.addContent(domGenerator.generate(entity));
		}
		return itemElement;
	}
	
	/**
	 * 创建根节点元素
	 * @return tree元素
	 */
	private static Element createTreeElement(){
		// 创建tree节点
		Map<String, String> attributes = new HashMap<String, String>();
		// The tree element always carries id "0" and checked "1".
		attributes.put(ATTRIBUTE_ID, VALUE_ZERO);
		attributes.put(ATTRIBUTE_CHECKED, VALUE_ONE);
		Element tree = createElement(ELEMENT_TREE, attributes);
		return tree;
	}
	
	/**
	 * 创建元素节点
	 * @param elementName 元素名称
	 * @param attributes 元素的属性键值对 
	 * @return XML Element
	 */
	private static Element createElement(String elementName, Map<String, String> attributes) {
		// 创建元素节点
		Element element = new Element(elementName);
		String value = null;
		if (attributes != null && attributes.size() > 0) {
			for (String key : attributes.keySet()) {
				value = attributes.get(key);
				// Null values are written as empty strings. HashMap order decides attribute order,
				// not the order of the put calls.
				element.setAttribute(key, value == null ? "" : value);
			}
		} 
		return element;
	}
	
	/**
	 * 创建元素节点，ID在选中列表中时标记为选中
	 * @param elementName 元素名称
	 * @param checkedList 选中项的Id列表
	 * @param attributes 元素的属性键值对 
	 * @return XML Element
	 */
	private static Element createElement(String elementName, Collection<String> checkedList, Map<String, String> attributes) {
		// 创建元素节点
		Element element = new Element(elementName);
		String value = null;
		// This changes both the caller's map and checkedList. For example, with "5" listed once, a
		// root whose node id is "5" gets checked="1" and "5" is removed, so no later node is
		// marked for it.
		if (!CollectionUtils.isEmpty(checkedList) && checkedList.contains(attributes.get(ATTRIBUTE_ID))) {
			attributes.put(ATTRIBUTE_CHECKED, VALUE_ONE);
			checkedList.remove(attributes.get(ATTRIBUTE_ID));
		} 
		if (attributes != null && attributes.size() > 0) {
			for (String key : attributes.keySet()) {
				value = attributes.get(key);
				element.setAttribute(key, value == null ? "" : value);
			}
		} 
		return element;
	} 
	
}
