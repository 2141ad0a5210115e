/*
 * History entity for removed documents, stored in its own table with the same columns as
 * AbstractDocument.
 */
package com.cyrevel.common.domain;

import com.cyrevel.common.constant.DocumentConstant;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 已删除附件的历史记录，文件移到历史基准路径下
 */
@Entity
@Table(name="T_COMMON_DOCUMENT_HIS")
public class DocumentHis extends AbstractDocument {

	public DocumentHis() {

	}

	/**
	 * Copies the name, size, relative path, type and creator, but swaps in
	 * HISTORY_DOCUMENT_BASE_PATH. The history path therefore mirrors the original path under
	 * another root; the id is not copied.
	 */
	public DocumentHis(Document document) {
		super(document.getName(), document.getSize(), DocumentConstant.HISTORY_DOCUMENT_BASE_PATH,
				document.getRelativePath(), document.getType(), document.getCreator());
	}
}
