/*
 * Link row between a document and a business record. Both ids are plain string columns, not JPA
 * associations, so nothing here checks that either id exists. Many rows may share one document id
 * or one business id.
 */
package com.cyrevel.common.domain;

import cn.com.pzhsteel.mes.domain.AbstractEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 附件与业务数据的引用关系
 */
@Entity
@Table(name="T_COMMON_DOCUMENT_RELATION")
public class DocumentRelation extends AbstractEntity {

	@Column(name="DOCUMENT_ID")
	private String documentId;

	@Column(name="BUSINESS_ID")
	private String businessId;

	public DocumentRelation() {

	}

	public DocumentRelation(String documentId, String businessId) {
		this.documentId = documentId;
		this.businessId = businessId;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
}
