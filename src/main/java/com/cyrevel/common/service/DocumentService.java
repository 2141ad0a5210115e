/*
 * Contract for attachment handling: creating documents from an uploaded FileItem or a local File,
 * with or without a business id, and linking existing documents to business ids. It also covers
 * renaming and removing documents, writing their content to a caller's OutputStream, and finding
 * them by id, by business id or by type and business id. Per-document int permission flags and PDF
 * viewing or conversion complete it. Every method takes a sessionId as its last argument.
 */
package com.cyrevel.common.service;

import com.cyrevel.common.domain.Document;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.commons.fileupload.FileItem;

/**
 * 附件服务接口
 */
public interface DocumentService {

	Document createDocument(FileItem file, String docType, String creatorId, String businessId, String sessionId);

	Document createDocument(FileItem file, String docType, String creatorId, String sessionId);

	Document createDocument(File file, String docType, String creatorId, String businessId, String sessionId);

	Document createDocument(File file, String docType, String creatorId, String sessionId);

	void createDocQuoting(String quotationId, String businessId, String sessionId);

	void createDocQuoting(Collection<String> ids, String bid, String sessionId);

	void createDocQuotingByBid(String originBid, String targetBid, String sessionId);

	void updateDocName(String id, String newFileName, String updator, String sessionId);

	void removeDocByDocIdAndBid(String documentId, String businessId, String sessionId);

	void removeDocByDocId(String documentId, String sessionId);

	void downloadDocument(String id, OutputStream os, String sessionId);

	Document getDocumentById(String documentId, String sessionId);

	Collection<Document> getDocumentsByTypeAndBid(String type, String businessId, String sessionId);

	Collection<Document> getDocumentsByBid(String bid, String sessionId);

	void confDocumentOperation(String documentId, int downloadAble, int editAble, int deleteAble, int viewAble,
			int uploadAble, String sessionId);

	void openPdfFormatDocument(String documentId, OutputStream os, String sessionId);

	Document convertPdfFormatDocument(String fileId, String sessionId);
}
