/*
 * Builds parent-child trees from a flat collection of BaseTree nodes by matching each node's
 * parentId to another node's id, and collects descendant ids from already-linked trees.
 * constructTree picks roots with getRoot, then addChildren attaches children recursively,
 * rescanning the whole collection at each level.
 */
package cn.com.cyrevel.framework.utils;

import cn.com.cyrevel.framework.interfaces.BaseTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class TreeEntityUtils {
	
	public static <T extends BaseTree> List<T> constructTree(Collection<T> entities){ 
		if(entities!=null && entities.size()>0){
			List<T> rootEntities=getRoot(entities);
			for(T rootEntity:rootEntities){
				addChildren(rootEntity, entities);
			}
			return rootEntities;
		}else{
			// Null or empty input gives null rather than an empty list.
			return null;
		}
	}
	
	public static <T extends BaseTree> List<String> getChildrenIdByParentId(Collection<T> entities,String parentId){ 
		if(entities!=null && entities.size()>0){
			List<String> result=new ArrayList<String>();
			for(T rootEntity:entities){
				// Every entity is searched, so a node reachable from several given entities has
				// its descendants added more than once.
				addChildrenId(rootEntity, parentId,result);
			}
			return result;
		}else{
			return null;
		}
	}
	
	private static <T extends BaseTree> void addChildrenId(T entity,String parentId,Collection<String> result){
		// Once the parent is found, all its descendants are added depth first.
		if(entity.getId().equals(parentId)){
			Collection<? extends BaseTree> children=entity.getChildren();
			if(!CollectionUtils.isEmpty(children)){
				for(BaseTree child:children){
					result.add(child.getId());
					addChildrenId(child, child.getId(), result);
				}
			}
		}else{
			Collection<? extends BaseTree> children=entity.getChildren();
			if(!CollectionUtils.isEmpty(children)){
				for(BaseTree child:children){
					addChildrenId(child, parentId,result);
				}
			}
		}
	}
	
	public static <T extends BaseTree> List<T> getRoot(Collection<T> entities){
		List<T> rootEntities=new ArrayList<T>();
		for(T entity : entities){
			// A node is a root when its parentId is null, the string "null", or matches no id in
			// the collection.
			if(entity.getParentId() == null || "null".equals(entity.getParentId())){
				rootEntities.add(entity);
			}else{
				if(!hasParent(entity,entities)){
					rootEntities.add(entity);
				}
			}
		}
		return rootEntities;
	}
	
	private static <T extends BaseTree> boolean hasParent(T entity,Collection<T> entities){ 
		boolean hasParentFlag=false;
		for(T candidate:entities){
			if(entity.getParentId().equals(candidate.getId())){
				hasParentFlag=true;
				break;
			}
		}
		return hasParentFlag;
	}
	
	private static <T extends BaseTree> T addChildren(T entity,Collection<T> entities){ 
		for(T element:entities){
			// Children are attached after their own subtrees are built.
			if(element.getParentId() != null && element.getParentId().equals(entity.getId())){
				addChildren(element, entities);
				entity.addChild(element);
			}
		}
		return entity;
	}

}
