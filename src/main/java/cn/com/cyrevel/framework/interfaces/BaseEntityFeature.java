/*
 * Extends the base entity contract with accessors for a creator string and a last-updated date.
 */
package cn.com.cyrevel.framework.interfaces;

import cn.com.pzhsteel.mes.domain.Entity;

import java.util.Date;

/**
 * 系统实体抽象接口
 */
public interface BaseEntityFeature extends Entity {

    String getCreator();

    void setCreator(String creator);

    Date getUpdated();

    void setUpdated(Date updated);

}
