/*
 * Client-side wrappers for the remote document service. Each public method builds a URL suffix
 * and, where needed, a one-row Dataset of string parameters. It then goes through documentInvoker,
 * which sends both, with the session id, to the default Tori host, port and system under
 * /document. Methods declared void discard whatever the service returns. Ids are concatenated into
 * the path as given.
 */
package com.cyrevel.common.remote;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.utils.DatasetUtils;

import com.cyrevel.httpclient.common.ToriHttpInvokeConstant;
import com.cyrevel.httpclient.invoke.ToriInvokeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 附件调用器
 */
public abstract class DocumentInvoker {

	private static final String DOCUMENT = "/document";

	public static void downloadDocument(String documentId, String sessionId) {
		documentInvoker("/download/" + documentId, sessionId, null);
	}

	/**
	 * 根据 业务id读取相关附件
	 */
	public static Dataset getDocumentsByBid(String bid, String sessionId) {
		return documentInvoker("/read_by_business_id/" + bid, sessionId, null);
	}

	/**
	 * Unlike getDocumentsByBid, the bid and type travel as one row of two string columns rather
	 * than in the path.
	 */
	public static Dataset getDocumentsByBidAndType(String bid, String type,
			String sessionId) {
		List<Object[]> resultList = new ArrayList<Object[]>();
		resultList.add(new String[] { bid, type });
		Dataset ds = new Dataset("", new String[] { "bid", "type" },
				new Class[] { String.class, String.class }, new String[] { "",
						"" }, resultList);
		return documentInvoker("/read_by_business_id_and_type", sessionId, ds,
				null);
	}

	public static void deleteDocByDocIdAndBid(String documentId, String bid,
			String sessionId) {
		List<Object[]> resultList = new ArrayList<Object[]>();
		resultList.add(new String[] { documentId, bid });
		Dataset ds = new Dataset("", new String[] { "documentId", "bid" },
				new Class[] { String.class, String.class }, new String[] { "",
						"" }, resultList);
		documentInvoker("/delete_by_doc_id_and_bid", sessionId, ds);
	}

	public static void delete(String documentId, String sessionId) {
		// convertFromObject yields a single-column dataset named documentId holding the id.
		Dataset ds = DatasetUtils.convertFromObject("", "documentId",
				documentId);
		documentInvoker("/remvoe_by_id", sessionId, ds);
	}

	public static void createDocument(String docType, String creatorId,
			String fileUrl, String sessionId) {
		List<Object[]> resultList = new ArrayList<Object[]>();
		resultList.add(new String[] { docType, creatorId, fileUrl });
		Dataset ds = new Dataset("", new String[] { "docType", "creatorId",
				"fileUrl" }, new Class[] { String.class, String.class,
				String.class, String.class }, new String[] { "", "", "" },
				resultList);
		documentInvoker("/createDocument", sessionId, ds);
	}

	public static void updateDocName(String id, String newFileName,
			String updator, String sessionId) {
		List<Object[]> resultList = new ArrayList<Object[]>();
		resultList.add(new String[] { id, newFileName, updator });
		// The column names must stay in the same order as the values in the row built above.
		Dataset ds = new Dataset("", new String[] { "id", "newFileName",
				"updator" }, new Class[] { String.class, String.class,
				String.class }, new String[] { "", "", "" }, resultList);
		documentInvoker("/updateDocName", sessionId, ds);
	}

	/**
	 * The three-argument form passes null for the extra request params.
	 */
	private static Dataset documentInvoker(String sufixUrl, String sessionId,
			Dataset ds) {
		return documentInvoker(sufixUrl, sessionId, ds, null);
	}

	/**
	 * Every call in this class goes through here; the full path is /document plus the suffix, so
	 * bid B1 in getDocumentsByBid gives /document/read_by_business_id/B1.
	 */
	private static Dataset documentInvoker(String sufixUrl, String sessionId,
			Dataset ds, Map<String, Object> params) {
		return (Dataset) ToriInvokeFactory.invoke(
				ToriHttpInvokeConstant.DEFAULT_IP,
				ToriHttpInvokeConstant.DEFAULT_PORT,
				ToriHttpInvokeConstant.DEFAULT_SYSTEM, DOCUMENT + sufixUrl,
				sessionId, ds, params);
	}
}
