/*
 * Mapped superclass that adds a creator string and a last-update timestamp to AbstractEntity,
 * stored as the CREATOR and UPDATED columns of every entity below it. Nothing here fills them
 * automatically, so callers must set both.
 */
package cn.com.cyrevel.framework.domain;

import cn.com.pzhsteel.mes.domain.AbstractEntity;
import cn.com.cyrevel.framework.interfaces.BaseEntityFeature;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 带创建者和最后更新时间的实体基类
 */
@MappedSuperclass
public abstract class AbstractBaseEntity extends AbstractEntity implements BaseEntityFeature {
    @Column(name = "CREATOR")
    private String creator;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "UPDATED")
    private Date updated;

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
