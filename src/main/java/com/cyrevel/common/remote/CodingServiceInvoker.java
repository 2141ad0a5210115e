/*
 * Fetches codings from the remote coding service. The public method packs paging and field
 * selection into a one-row Dataset. codingInvoke then sends that Dataset through ToriInvokeFactory
 * to the default host, port and system, under the /coding path prefix.
 */
package com.cyrevel.common.remote;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.utils.DatasetUtils;

import com.cyrevel.httpclient.common.ToriHttpInvokeConstant;
import com.cyrevel.httpclient.invoke.ToriInvokeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 编码服务调用器.
 */
public abstract class CodingServiceInvoker {

	private static final String CODING = "/coding";
	
	
	public static Dataset getCodingsByCatalogValue(String value, Page page,String[] fields, String sessionId) {
		Dataset ds = getPageAndFieldsDs(page, fields);
		// The catalog value is appended to the path unchanged, so a value of A1 requests
		// /coding/read/code/parent_value/A1.
		return codingInvoke("/read/code/parent_value/"+value, sessionId, ds);
	}

	/**
	 * Without a page, a placeholder one-row dataset with a single id column holding 0 is built, so
	 * the fields column below still has a row 0 to land in.
	 */
	private static Dataset getPageAndFieldsDs(Page page, String[] fields) {
		Dataset ds;
		if(page != null){
			List<Object[]> params = new ArrayList<Object[]>();
			params.add(new Object[]{page.getFirstResult(), page.getMaxResults()});
			ds = new Dataset(new String[]{"firstResult","maxResults"}, new Class[]{int.class, int.class},new String[]{"",""},params);
		}else{
			ds = DatasetUtils.convertFromObject("","id",0);
		}
		
		// A null or empty fields array adds no column; otherwise the whole array is stored in row
		// 0.
		if(fields != null && fields.length > 0){
			ds.addColumn("fields", List.class,"");
			ds.setCellValue(0, "fields", fields);
		}
		return ds;
	}


	private static Dataset codingInvoke(String sufixUrl, String sessionId,
			Dataset ds) {
		return codingInvoke(sufixUrl, sessionId, ds, null);
	}

	/**
	 * The response is cast to Dataset, so a reply of any other type fails here with
	 * ClassCastException.
	 */
	private static Dataset codingInvoke(String sufixUrl, String sessionId,
			Dataset ds, Map<String, Object> params) {
		return (Dataset) ToriInvokeFactory.invoke(ToriHttpInvokeConstant.DEFAULT_IP, ToriHttpInvokeConstant.DEFAULT_PORT,
				ToriHttpInvokeConstant.DEFAULT_SYSTEM, CODING+sufixUrl, sessionId, ds, params);
	}
	
}
