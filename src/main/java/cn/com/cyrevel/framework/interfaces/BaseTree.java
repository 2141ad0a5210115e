/*
 * Contract that lets generic code walk a tree of entities. Each node gives its id, its parent's id
 * and its children, can accept a child, and supplies name, node-id and tooltip strings.
 */
package cn.com.cyrevel.framework.interfaces;

import cn.com.pzhsteel.mes.domain.Entity;

import java.util.Collection;

public interface BaseTree extends Entity {
    String getId();

    Collection<? extends BaseTree> getChildren();

    String getParentId();

    void addChild(BaseTree element);

    String gainName();

    String gainNodeId();

    String gainTooptip();
}
