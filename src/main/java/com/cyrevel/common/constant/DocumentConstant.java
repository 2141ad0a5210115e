/*
 * Reads document storage and URL settings from tori-document.properties into constants, each with
 * a fallback literal.
 */
package com.cyrevel.common.constant;

import cn.com.cyrevel.framework.common.AbstractConfConstant;

public class DocumentConstant extends AbstractConfConstant {
	
	static {
		// Static initializers run in textual order, so the file name must be set here before any
		// field below reads from the inherited confUtils.
		setPropertyFileName("tori-document.properties");
	}
	
	/** 文件基准路径 */
	public static final String DOCUMENT_BASE_PATH = confUtils.getConfig("path", "c:\\upload");
	
	/** 历史文件基准路径 */
	public static final String HISTORY_DOCUMENT_BASE_PATH = confUtils.getConfig("history.path", "d:\\upload");
	
	/** IP地址 */
	public static final String IP = confUtils.getConfig("ip", "127.0.0.1"); 
	
	/** 端口 */
	public static final String PORT = confUtils.getConfig("port", "6688"); 
	
	/** 系统 */
	public static final String SYSTEM = confUtils.getConfig("system", "/t_authClient"); 
	
	/** 前缀Url */
	public static final String PREFIX_URL = confUtils.getConfig("url", new StringBuilder("http://").append(IP).append(":").append(PORT).append(SYSTEM).toString());
	
}
