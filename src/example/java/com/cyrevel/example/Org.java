/*
 * Concrete coded tree node mapped to the EXAMPLE_ORG table; its layer, code and tree links all
 * come from AbstractCodingTreeEntity, typed with Org itself.
 */
package com.cyrevel.example;

import cn.com.cyrevel.framework.domain.AbstractCodingTreeEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The application's coded tree node.
 */
@Entity
@Table(name = "EXAMPLE_ORG")
public class Org extends AbstractCodingTreeEntity<Org> {

    public Org() {
    }

    public Org(String name) {
        setName(name);
    }
}
