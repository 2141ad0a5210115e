/*
 * Declares a tree contract for AbstractTreeEntity elements. It covers creating top-level and child
 * elements, updating and deleting by id, and reading elements by id, by parent, through the whole
 * subtree or up through the ancestors. Here createSubElement and updateElement take the element
 * Class explicitly, and no cascading delete is declared. Results come back as List<T> for whole
 * elements, List<Object> when a selectFields array is given, and List<String> for id lookups.
 * Every method carries a sessionId as its last argument.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.domain.AbstractTreeEntity;
import cn.com.cyrevel.framework.query.Page;

import java.util.List;
import java.util.Map;

/***
 * 树结构实体的通用增删改查服务
 */
public interface CommonTreeService {
  /**
   * 创建一个树顶层元素
   */
  public <T extends AbstractTreeEntity> void createTopElement(T element, String sessionId);

  /**
   * 创建一个树子元素
   */
  public <T extends AbstractTreeEntity> void createSubElement(Class<T> clazz, String parentId, T element,
                                                              String sessionId);

  /**
   * 更新一个树元素
   */
  public <T extends AbstractTreeEntity> void updateElement(Class<T> clazz, T element, String sessionId);

  /**
   * 通过id删除一个树元素
   */
  public <T extends AbstractTreeEntity> void removeElementById(Class<T> clazz, String id, String sessionId);

  /**
   * 通过id获取一个树元素
   */
  public <T extends AbstractTreeEntity> T getElementById(Class<T> clazz, String id, String sessionId);

  /**
   * 获取所有的树元素
   */
  public <T extends AbstractTreeEntity> List<T> getAllElement(Class<T> clazz, String sessionId);

  /**
   * 通过父级id获取所有子元素
   */
  public <T extends AbstractTreeEntity> List<T> getElementsByParentId(Class<T> clazz,
                                                                      String parentId, Page page, String sessionId);

  /**
   * 通过父级id获取子元素的指定字段列表
   * 
   * @param clazz
   * @param parentId
   * @param page
   * @param selectFields
   */
  public <T extends AbstractTreeEntity> List<Object> getElementsByParentId(Class<T> clazz,
                                                                              String parentId, Page page, String[] selectFields, String sessionId);

  /**
   * Adds a param map to the selectFields lookup, placed just before sessionId, and returns the
   * same List<Object> shape. How the map's entries narrow the children is up to the implementing
   * class.
   */
  public <T extends AbstractTreeEntity> List<Object> getElementsByParentId(Class<T> clazz,
                                                                              String parentId, Page page, String[] selectFields, Map<String, Object> param, String sessionId);

  /**
   * 通过父级id获取所有子元素（级联）
   */
  public <T extends AbstractTreeEntity> List<T> getElementsCascadeByParentId(Class<T> clazz,
                                                                             String parentId, Page page, String sessionId);

  /**
   * 通过父级id获取所有子元素的id（级联）
   */
  public <T extends AbstractTreeEntity> List<String> getElementsIdCascadeByParentId(
                                                                                       Class<T> clazz, String parentId, String sessionId);

  /**
   * 通过父级id获取所有子元素的id
   */
  public <T extends AbstractTreeEntity> List<String> getElementsIdByParentId(Class<T> clazz,
                                                                             String parentId, String sessionId);

  /**
   * 通过父级id获取子元素的指定字段列表（级联）
   */
  public <T extends AbstractTreeEntity> List<Object> getElementsCascadeByParentId(Class<T> clazz,
                                                                                  String parentId, Page page, String[] selectFields, String sessionId);

  /**
   * 通过元素id获取其所有上级元素的id
   */
  public <T extends AbstractTreeEntity> List<String> getParentsIdCascadeById(Class<T> clazz,
                                                                             String id, String sessionId);

  /**
   * 通过元素id获取其父级id
   */
  public <T extends AbstractTreeEntity> String getParentIdCascadeById(Class<T> clazz, String id,
                                                                      String sessionId);

}
