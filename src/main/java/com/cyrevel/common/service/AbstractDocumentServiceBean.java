/*
 * Stores uploaded or local files under DocumentConstant.DOCUMENT_BASE_PATH and keeps Document and
 * DocumentRelation entities through the ExtendEntityService a subclass supplies. Each new file
 * goes into its own directory named by type, date and uuid. A Document record is then saved, plus
 * a relation linking it to a business id; quoting adds further relations that share the same file.
 * When a document loses its relations, its record becomes a DocumentHis and the file is moved to
 * the history path. Files of type doc, ppt, xls or pdf can be converted to PDF through a local
 * OpenOffice socket connection.
 */
package com.cyrevel.common.service;

import org.apache.commons.collections.CollectionUtils;
import cn.com.pzhsteel.utils.DateTimeUtils;
import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.utils.StringUtils;
import cn.com.cyrevel.framework.service.ExtendEntityService;

import com.artofsolving.jodconverter.DocumentConverter;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;
import com.cyrevel.common.constant.DocumentConstant;
import com.cyrevel.common.domain.Document;
import com.cyrevel.common.domain.DocumentHis;
import com.cyrevel.common.domain.DocumentRelation;
import com.cyrevel.common.exception.DocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 附件服务类
 */
public abstract class AbstractDocumentServiceBean implements DocumentService {

	
	/**
	 * Lower-case extensions accepted by convertPdfFormatDocument; the match is exact, so docx or
	 * xlsx are refused.
	 */
	private static List<String> types = new ArrayList<String>();
	
	static{
		types.add("doc");
		types.add("ppt");
		types.add("xls");
		types.add("pdf");
	}
	
	/**
	 * Every persistence step in this class goes through this service with the caller's session id.
	 */
	public abstract ExtendEntityService getExtendEntitySerivce();

	@Override
	public Document createDocument(FileItem file, String docType,
			String creatorId,String businessId, String sessionId) {
		Date date = new Date();
		// Uploads may carry a full client path; only the part after the last slash or backslash is
		// kept.
		String fileName = getFileNameFromFileItem(file.getName());
		String fileDirPath = makeFileDirectory(docType, date);
		String fileFullPath = DocumentConstant.DOCUMENT_BASE_PATH+fileDirPath+File.separator+fileName;
		// Form fields carry no file body, so nothing is written, yet the Document and relation are
		// still created.
		if(!file.isFormField()){
			File uploadFile = new File(fileFullPath);
			try {
				file.write(uploadFile);
			} catch (Exception e) {
				LogUtils.getSingleton().error(e);
				throw new DocumentException("文件上传异常");
			}
		}
		Document document = new Document(fileName, file.getSize()	, DocumentConstant.DOCUMENT_BASE_PATH, fileDirPath, docType
				, creatorId);
		// document.getId() is read only after createEntity, which the relation built next depends
		// on.
		getExtendEntitySerivce().createEntity(document, sessionId);
		DocumentRelation dr = new DocumentRelation(document.getId(),businessId);
		getExtendEntitySerivce().createEntity(dr, sessionId);
		return document;
	}

	private String getFileNameFromFileItem(String name) {
		// For C:\docs\a.doc the backslash at index 7 wins, giving a.doc; a name with no separator
		// gives -1 and is returned whole.
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index+1);
	}

	/**
	 * Resolves dir/fileName canonically and accepts it only if its parent is dir itself, so names
	 * like ../x or sub/x are refused; null inputs or a resolution error give false.
	 */
	private boolean isInDirectory(File dir, String fileName) {
		if(dir == null || fileName == null) return false;
		try {
			File target = new File(dir, fileName).getCanonicalFile();
			return dir.getCanonicalFile().equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds a relative path of separator, docType, year, month, day and a fresh uuid, each joined
	 * by File.separator, so same-named uploads never collide; month and day are appended as plain
	 * ints without zero padding.
	 */
	private String makeFileDirectory(String docType, Date date) {
		int year = DateTimeUtils.getYear(date);
		int month = DateTimeUtils.getMonth(date);
		int day = DateTimeUtils.getDay(date);
		StringBuilder sb = new StringBuilder();
		sb.append(File.separator).append(docType).append(File.separator).append(year).append(File.separator)
		.append(month).append(File.separator).append(day).append(File.separator).append(StringUtils.getUuid());
		String fileDirPath = sb.toString();
		File directoryPath = new File(DocumentConstant.DOCUMENT_BASE_PATH+fileDirPath);
		// If the directory cannot be made, the later write or copy fails and surfaces as
		// DocumentException.
		if(!directoryPath.exists()){
			directoryPath.mkdirs();
		}
		return fileDirPath;
	}

	@Override
	public Document createDocument(FileItem file, String docType,
			String creatorId, String sessionId) {
		// With no business id, a relation is still created, with a null businessId.
		return this.createDocument(file, docType,creatorId,null, sessionId);
	}
	
	
	@Override
	public Document createDocument(File file, String docType,String creatorId,String businessId, String sessionId) {
		Date date = new Date();
		String fileDirPath = makeFileDirectory(docType, date);
		String fileFullPath = DocumentConstant.DOCUMENT_BASE_PATH+fileDirPath+File.separator+file.getName();
		// A missing source is not copied, but the Document is still recorded, and file.length()
		// gives 0 for it.
		if(file.exists() && file.isFile()){
			File uploadFile = new File(fileFullPath);
			try {
				FileUtils.copyFile(file, uploadFile);
				LogUtils.getSingleton().info("应用系统中生成文件:"+fileFullPath);
			} catch (IOException e) {
				LogUtils.getSingleton().error(e);
				throw new DocumentException("文件上传异常");
			}
		}
		Document document = new Document(file.getName(), file.length()	, DocumentConstant.DOCUMENT_BASE_PATH, fileDirPath, docType
				, creatorId);
		getExtendEntitySerivce().createEntity(document, sessionId);
		DocumentRelation dr = new DocumentRelation(document.getId(),businessId);
		getExtendEntitySerivce().createEntity(dr, sessionId);
		return document;
	}
	

	@Override
	public Document createDocument(File file, String docType, String creatorId, String sessionId) {
		return this.createDocument(file, docType,creatorId,null, sessionId);
	}

	@Override
	public void createDocQuoting(String quotationId, String businessId, String sessionId) {
		// Quoting adds only a relation to an existing Document; the stored file is shared, not
		// copied.
		Document document = getExtendEntitySerivce().getEntity(Document.class, quotationId, sessionId);
		if(document == null) throw new DocumentException("所引用 的文件不存在");
		DocumentRelation dr = new DocumentRelation(document.getId(),businessId);
		getExtendEntitySerivce().createEntity(dr, sessionId);
	}

	@Override
	public void createDocQuoting(Collection<String> ids, String bid,
			String sessionId) {
		// Null or empty id collections do nothing; any unknown id in the loop throws from the
		// single-id overload.
		if(CollectionUtils.isEmpty(ids)) return;
		for(String id : ids){
			this.createDocQuoting(id, bid, sessionId);
		}
	}

	@Override
	public void createDocQuotingByBid(String originBid, String targetBid,
			String sessionId) {
		// Each document related to originBid gets an extra relation to targetBid.
		Collection<String> docIds = this.getDocumentIdsByBid(originBid, sessionId);
		if(CollectionUtils.isEmpty(docIds)) return;
		for(String docId : docIds){
			this.createDocQuoting(docId, targetBid, sessionId);
		}
	}
	

	/**
	 * Returns the documentId value of every relation for bid, as the raw list from the query.
	 */
	public List getDocumentIdsByBid(String bid, String sessionId) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("bid", bid);
		String query = "select d.documentId as documentId from com.cyrevel.common.domain.DocumentRelation d where d.businessId = :bid ";
		return getExtendEntitySerivce().query(query,params,sessionId);

	}

	@Override
	public void updateDocName(String id, String newFileName, String updator,String sessionId) {
		Document doc = getExtendEntitySerivce().getEntity(Document.class, id, sessionId);
		// An unknown id or an unchanged name is a no-op.
		if(doc == null) return;
		if(doc.getName().equals(newFileName)) return;
		File originFile = new File(doc.getFilePath());//源文件路径
		// The new name must resolve to a file directly inside the current file's directory.
		if(!isInDirectory(originFile.getParentFile(), newFileName)) throw new DocumentException("文件名称不合法");
		doc.setName(newFileName);
		doc.setLastUpdater(updator);
		doc.setUpdated(new Date());
		getExtendEntitySerivce().updateEntity(doc, sessionId);
		// getFilePath is read again after setName to obtain the path under the new name.
		File targetFile = new File(doc.getFilePath());//目标文件路径
		// An existing target or a failed rename throws DocumentException after the entity has
		// already been updated.
		if(targetFile.exists() || !originFile.renameTo(targetFile)) throw new DocumentException("文件重命名失败");
	}

	@Override
	public void removeDocByDocIdAndBid(String documentId, String businessId,
			String sessionId) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("documentId", documentId);
		params.put("businessId", businessId);
		List<DocumentRelation> documentRelations = getExtendEntitySerivce().findEntitiesByProperties(DocumentRelation.class, params, sessionId);
		// No relation for this document and business id pair means there is nothing to remove.
		if(CollectionUtils.isEmpty(documentRelations)) return;
		getExtendEntitySerivce().removeEntities(documentRelations, sessionId);
		// Dropping businessId turns the second lookup into "any relation for this document", which
		// decides whether the file is still in use.
		params.remove("businessId");
		documentRelations = getExtendEntitySerivce().findEntitiesByProperties(DocumentRelation.class, params, sessionId);
		if(!CollectionUtils.isEmpty(documentRelations)) return;//说明该记录还被其它地方引用
		Document doc = getExtendEntitySerivce().getEntity(Document.class, documentId, sessionId);
		if(doc == null) return;
		String path =  doc.getFilePath();
		// The path is captured and the DocumentHis is built before the Document is removed, so the
		// move gets the original location.
		DocumentHis docHis = new DocumentHis(doc);
		getExtendEntitySerivce().removeEntity(doc, sessionId);
		getExtendEntitySerivce().createEntity(docHis, sessionId);
		moveFile(path, docHis);
	}

	/**
	 * 将源文件移动到指定地方
	 */
	private void moveFile(String originPath, DocumentHis documentHis) {
		File file = new File(originPath);
		if(file.exists() && file.isFile()){
			File directoryPath = new File(documentHis.getPath());
			if(!directoryPath.exists()){
				directoryPath.mkdirs();
			}
			file.renameTo(new File(documentHis.getFilePath()));
		}else{
			return;
		}
	}

	@Override
	public void removeDocByDocId(String documentId, String sessionId) {
		Document doc = getExtendEntitySerivce().getEntity(Document.class, documentId, sessionId);
		if(doc == null) return;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("documentId", documentId);
		// Removes every relation of the document, whatever its business id, then archives it as in
		// the single-relation case.
		getExtendEntitySerivce().removeEntities(getExtendEntitySerivce().findEntitiesByProperties(DocumentRelation.class, params, sessionId), sessionId);
		DocumentHis docHis = new DocumentHis(doc);
		getExtendEntitySerivce().removeEntity(doc, sessionId);
		getExtendEntitySerivce().createEntity(docHis, sessionId);
		moveFile(doc.getFilePath(), docHis);
	}

	@Override
	public void downloadDocument(String id, OutputStream os,String sessionId) {
		Document document = getDocumentById(id, sessionId);
		if(document == null){
			throw new DocumentException("文档对象不存在!");
		}
		String filePath = document.getFilePath();
		InputStream input = null;
		try {
			input = new FileInputStream(new File(filePath));
			// The output stream is flushed but left open for the caller; only the input is closed.
			IOUtils.copy(input, os);
			os.flush();
		} catch (Exception e) {
			LogUtils.getSingleton().error(e.getMessage());
			throw new DocumentException("附件下载异常!");
		} finally{
			IOUtils.closeQuietly(input);
		}
	}

	@Override
	public Document getDocumentById(String documentId, String sessionId) {
		// Unlike the update and remove methods, which return quietly, a missing record here
		// throws.
		Document document = getExtendEntitySerivce().getEntity(Document.class, documentId, sessionId);
		if(document == null) throw new DocumentException("该附件信息不存在");
		return document;
	}

	@Override
	public Collection<Document> getDocumentsByTypeAndBid(String type, String businessId, String sessionId) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("type", type);
		params.put("businessId", businessId);
		String query = "select d from com.cyrevel.common.domain.Document d, com.cyrevel.common.domain.DocumentRelation r " +
				"where r.documentId = d.id and r.businessId = :businessId  and d.type = :type";
		return getExtendEntitySerivce().query(query,params,sessionId);
	}

	@Override
	public Collection<Document> getDocumentsByBid(String bid, String sessionId) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("businessId", bid);
		String query = "select d from com.cyrevel.common.domain.Document d, com.cyrevel.common.domain.DocumentRelation r " +
				"where r.documentId = d.id and r.businessId = :businessId  ";
		return getExtendEntitySerivce().query(query,params,sessionId);
	}

	@Override
	public void confDocumentOperation(String documentId, int downloadAble,
			int editAble, int deleteAble, int viewAble, int uploadAble,String sessionId) {
		Document document = getExtendEntitySerivce().getEntity(Document.class, documentId, sessionId);
		if(document == null) return;
		// The flags go to Document.confOperation as given; a missing document is ignored.
		document.confOperation(downloadAble, editAble, deleteAble, viewAble, uploadAble);
		getExtendEntitySerivce().updateEntity(document, sessionId);
	}

	
	@Override
	public void openPdfFormatDocument(String documentId, OutputStream os,String sessionId) {
		  // A fresh conversion runs on every call, so each open starts an OpenOffice conversion
		  // before streaming.
		  Document pdfDoc = this.convertPdfFormatDocument(documentId, sessionId);
		  String filePath = pdfDoc.getFilePath();
		  InputStream input = null;
		  try {
			input = new FileInputStream(new File(filePath));
			IOUtils.copy(input, os);
			os.flush();
		 } catch (Exception e) {
			LogUtils.getSingleton().error(e.getMessage());
			throw new DocumentException("附件下载异常!");
		 } finally{
		 	IOUtils.closeQuietly(input);
		 } 
	}

	private Document createPdfDocument(Document document,String bid,String sessionId) {
		String fileUrl = document.getFilePath();
		File inputFile = new File(fileUrl);
        if (!inputFile.exists()) {  
            throw new DocumentException("源文件已经不存在");
        }
        // Keeps everything up to and including the last dot, so /base/x/a.report.xls gives
        // /base/x/a.report. and the output is a.report.pdf beside the source.
        String url = fileUrl.substring(0, fileUrl.lastIndexOf(".") + 1);
        File outputFile = new File(url +"pdf");
        // Connects to OpenOffice on localhost at JODConverter's default port; a failed connect is
        // wrapped in DocumentException.
        OpenOfficeConnection connection  = new SocketOpenOfficeConnection(SocketOpenOfficeConnection.DEFAULT_PORT);
         try {
            connection.connect();
        }catch (Exception ex) {
        	throw new DocumentException("文件转换异常!",ex);
        }
        DocumentConverter converter = new OpenOfficeDocumentConverter(connection);
        // The disconnect sits in finally so that a failed conversion does not leave the socket
        // open.
        try {
            converter.convert(inputFile, outputFile);
        } finally {
            if( connection!=null){  
                connection.disconnect();  
               connection = null;  
            }
        }
        // The PDF record reuses the source's relative directory, type and creator, and is related
        // to the same bid.
        Document pdfDoc = new Document(outputFile.getName(), outputFile.length()	, DocumentConstant.DOCUMENT_BASE_PATH, document.getRelativePath(), document.getType()
				, document.getCreator());
		getExtendEntitySerivce().createEntity(pdfDoc, sessionId);
		DocumentRelation dr = new DocumentRelation(pdfDoc.getId(),bid);
		getExtendEntitySerivce().createEntity(dr, sessionId);
		return pdfDoc;
	}
	
	
	/**
	 * Only the first relation is used, so a document quoted by several business ids gets its PDF
	 * under whichever comes first; no relation throws.
	 */
	private String getBidByDocumentId(String documentId,String sessionId){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("documentId", documentId);
		List<DocumentRelation> drs = getExtendEntitySerivce().findByProperties(DocumentRelation.class, params, null, null, sessionId);
		if(drs != null && drs.size()>0){
			return drs.get(0).getBusinessId();
		}
		throw new DocumentException("附件没有相关的BID!");
	}

	@Override
	public Document convertPdfFormatDocument(String fileId,String sessionId) {
		Document document = this.getDocumentById(fileId, sessionId);
		if(document == null) throw new DocumentException("该附件信息不存在");
		String docName = document.getName();
		// The extension after the last dot is lower-cased, so Plan.DOC gives doc and passes the
		// check.
		String type = docName.substring(docName.lastIndexOf(".") + 1).toLowerCase();
		if(!types.contains(type)) throw new DocumentException("不支持["+type+"]类型的文件转为pdf格式.");
		// Plan.DOC yields Plan.pdf, the same name createPdfDocument gives its output file.
		String pdfFileName = docName.substring(0, docName.lastIndexOf("."))+".pdf";
		String bid = this.getBidByDocumentId(document.getId(),sessionId);
		// An earlier PDF of that name under the same bid and type has its relation and record
		// removed before the new one is created.
		Collection<Document> docs = this.getDocumentsByTypeAndBid(document.getType(), bid,sessionId);
		for(Document doc : docs){
			if(doc.getName().equals(pdfFileName)){
				DocumentRelation dr = getExtendEntitySerivce().getEntityByBizKey(DocumentRelation.class, "documentId", doc.getId(), sessionId);
				getExtendEntitySerivce().removeEntity(dr, sessionId);
				getExtendEntitySerivce().removeEntity(doc, sessionId);
				break;
			}
		}
		return this.createPdfDocument(document,bid, sessionId);
	}
}
