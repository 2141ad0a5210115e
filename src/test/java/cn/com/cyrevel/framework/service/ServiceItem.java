/*
 * Entity used by the service tests, with a name, an amount, a set of tag strings kept in a
 * separate collection table, and an embedded Size value. The id is set through the inherited
 * setId, and the tests also read creator, created and last-updater values from the base class.
 * Tags load eagerly with the item, so they remain readable after the persistence context is
 * cleared.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.domain.AbstractBaseEntity;
import cn.com.pzhsteel.mes.domain.ValueObject;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Table;

@Entity
@Table(name = "T_TEST_SERVICE_ITEM")
public class ServiceItem extends AbstractBaseEntity {
    /**
     * An embedded value holding only a width. Its column appears in query results as "size.width".
     */
    @Embeddable
    public static class Size implements ValueObject {
        private Integer width;

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }
    }

    private String name;
    private Integer amount;
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "T_TEST_SERVICE_ITEM_TAG")
    private Set<String> tags = new HashSet<String>();
    private Size size;

    public ServiceItem() {
    }

    /**
     * The varargs tags go into the initially empty set, and a null or blank id is passed on as
     * given.
     */
    public ServiceItem(String id, String name, Integer amount, String... tags) {
        setId(id);
        this.name = name;
        this.amount = amount;
        for (String tag : tags) {
            this.tags.add(tag);
        }
    }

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

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }
}
