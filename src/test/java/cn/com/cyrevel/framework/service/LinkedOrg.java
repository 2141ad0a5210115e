/*
 * A minimal tree entity, mapped to its own table, for the tree service tests.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.domain.AbstractTreeEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TREES_LINKED_ORG")
public class LinkedOrg extends AbstractTreeEntity<LinkedOrg> {
}
