/*
 * Declares tree operations for elements bounded by AbstractCodingTreeEntity. These cover creating
 * top-level and child elements, updating, deleting one element alone or together with its
 * descendants, and reading elements by id, by parent, through the whole subtree below a parent, or
 * up through an element's ancestors. Compared with CommonTreeService, createSubElement and
 * updateElement take no Class argument, a cascading delete is declared, and the
 * ExtendEntityService is exposed. Lookups return List<T> for whole elements, List<Object> when a
 * fields array is given, and List<String> for ids; two of them take a QuerySettings.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.domain.AbstractCodingTreeEntity;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.query.QuerySettings;

import java.util.List;
import java.util.Map;

public interface CommonCodingTreeService {
  /**
   * 获取扩展实体服务
   */
  public ExtendEntityService getExtendEntityService();

  /**
   * 创建一个树顶层元素
   */
  public <T extends AbstractCodingTreeEntity> void createTopElement(T element, String sessionId);

  /**
   * 创建一个树子元素
   */
  public <T extends AbstractCodingTreeEntity> void createSubElement(String parentId, T element, String sessionId);

  /**
   * 更新一个树元素
   */
  public <T extends AbstractCodingTreeEntity> void updateElement(T element, String sessionId);

  /**
   * 通过id级联删除一个树元素
   */
  public <T extends AbstractCodingTreeEntity> void removeElementCascadeById(Class<T> clazz, String id, String sessionId);

  /**
   * 通过id删除一个树元素
   */
  public <T extends AbstractCodingTreeEntity> void removeElementById(Class<T> clazz,
                                                                        String id, String sessionId);

  /**
   * 通过id获取一个树元素
   */
  public <T extends AbstractCodingTreeEntity> T getElementById(Class<T> clazz, String id, String sessionId);

  /**
   * 获取所有的树元素
   */
  public <T extends AbstractCodingTreeEntity> List<T> getAllElement(Class<T> clazz, String sessionId);

  /**
   * 通过父级id获取所有子元素
   */
  public <T extends AbstractCodingTreeEntity> List<T> getElementsByParentId(Class<T> clazz,
                                                                               String parentId, Page page, String sessionId);

  /**
   * Overloads the typed lookup with a fields array and returns List<Object> instead of List<T>, so
   * its rows are not typed as elements.
   */
  public <T extends AbstractCodingTreeEntity> List<Object> getElementsByParentId(Class<T> clazz,
                                                                                    String parentId, Page page, String[] fields, String sessionId);

  /**
   * Takes the same arguments as the fields variant of getElementsByParentId plus a params map of
   * further conditions placed before sessionId, and gives the same List<Object> result.
   */
  public <T extends AbstractCodingTreeEntity> List<Object> getElementsByParentIdConditions(Class<T> clazz,
                                                                                              String parentId, Page page, String[] fields,
                                                                                              Map<String, Object> params, String sessionId);

  /**
   * 通过父级id获取所有子元素（级联）
   */
  public <T extends AbstractCodingTreeEntity> List<T> getElementsCascadeByParentId(
                                                                                      Class<T> clazz, String parentId, Page page, String sessionId);

  /**
   * 通过父级id获取所有子元素的id（级联）
   */
  public <T extends AbstractCodingTreeEntity> List<String> getElementsIdCascadeByParentId(
                                                                                             Class<T> clazz, String parentId, String sessionId);

  /**
   * 通过父级id获取所有子元素的id
   */
  public <T extends AbstractCodingTreeEntity> List<String> getElementsIdByParentId(
                                                                                      Class<T> clazz, String parentId, String sessionId);

  /**
   * Cascading counterpart of the fields variant: it spans the whole subtree under parentId and
   * returns List<Object> rather than elements.
   */
  public <T extends AbstractCodingTreeEntity> List<Object> getElementsCascadeByParentId(
                                                                                           Class<T> clazz, String parentId, Page page, String[] fields, String sessionId);

  /**
   * 通过元素id获取其所有上级元素的id
   */
  public <T extends AbstractCodingTreeEntity> List<String> getParentsIdCascadeById(
                                                                                      Class<T> clazz, String id, String sessionId);

  /**
   * 通过元素id获取其父级id
   */
  public <T extends AbstractCodingTreeEntity> String getParentIdCascadeById(Class<T> clazz,
                                                                            String id, String sessionId);

  /**
   * Takes a prepared QuerySettings in place of a class and ids, so the element type is fixed by
   * the settings' type parameter.
   */
  public <T extends AbstractCodingTreeEntity> List<T> getElementsByQuerysettings(
                                                                                    QuerySettings<T> querySettings, String sessionId);

  <T extends AbstractCodingTreeEntity> List<T> getElementsByParentIdQuerySettings(
                                                                                     Class<T> clazz, String parentId, boolean cascade,
                                                                                     QuerySettings<T> querySettings, String[] selectFields, String sessionId);
}
