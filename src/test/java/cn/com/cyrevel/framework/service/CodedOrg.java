/*
 * JPA entity on table TREES_CODED_ORG that adds nothing to the coded tree base.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.domain.AbstractCodingTreeEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TREES_CODED_ORG")
public class CodedOrg extends AbstractCodingTreeEntity<CodedOrg> {
}
