/*
 * Base JPA mapped superclass for self-referencing tree entities. Each row points to its parent
 * through the PARENT_ID column, while the children collection lives only in memory and is filled
 * by callers through the add methods. The BaseTree methods expose name, id and parent id, so
 * generic tree code can treat every subclass alike. T is the concrete subclass, so parent and
 * children keep that type.
 */
package cn.com.cyrevel.framework.domain;

import cn.com.cyrevel.framework.interfaces.BaseTree;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.codehaus.jackson.annotate.JsonIgnore;

@MappedSuperclass
public abstract class AbstractTreeBaseEntity<T extends AbstractTreeBaseEntity> extends AbstractBaseEntity implements BaseTree {
    @ManyToOne
    @JoinColumn(name = "PARENT_ID")
    @JsonIgnore
    private T parent;

    /**
     * Not persisted and empty on every new instance, so a freshly loaded entity has no children
     * until code adds them; the parent link is the only stored relation.
     */
    @Transient
    private Collection<T> children = new ArrayList<T>();

    @Column(name = "NAME")
    private String name;

    @Column(name = "SEQUENCE")
    private int sequence;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getParent() {
        return parent;
    }

    public void setParent(T parent) {
        this.parent = parent;
    }

    @Override
    public Collection<T> getChildren() {
        return children;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void addChildren(Collection<T> elements) {
        this.getChildren().addAll(elements);
    }

    @Override
    public void addChild(BaseTree element) {
        this.getChildren().add((T) element);
    }

    public void addChild(T element) {
        this.getChildren().add(element);
    }

    /**
     * Removes at most one element equal to the argument, by equals; an absent element is ignored.
     */
    public void removeChild(T element) {
        if (getChildren().contains(element)) {
            getChildren().remove(element);
        }
    }

    public void removeChildren(Collection<T> elements) {
        for (T element : elements) {
            if (getChildren().contains(element)) {
                getChildren().remove(element);
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getParentId() {
        if (this.getParent() == null) {
            return "null";
        }
        return getParent().getId();
    }

    @Override
    public String gainName() {
        return this.getName();
    }

    @Override
    public String gainNodeId() {
        return this.getId();
    }

    @Override
    public String gainTooptip() {
        return this.getName();
    }
}
