/*
 * Small entity with a name and a nullable Integer amount on top of the inherited entity
 * properties.
 */
package cn.com.cyrevel.framework.domain;

import cn.com.pzhsteel.mes.domain.AbstractEntity;

public class Item extends AbstractEntity {
    private String name;
    private Integer amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
