/*
 * Represents a failure while handling attachments; the message constructors also log the message,
 * and any cause, through the shared LogUtils logger.
 */
package com.cyrevel.common.exception;

import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.utils.LogUtils;

/**
 * 附件异常
 */
public class DocumentException extends PzhBaseException {

	public DocumentException(){
		
	}
	
	public DocumentException(String message, Throwable cause){
		super(message,cause);
		LogUtils.getSingleton().error(message,cause);
	}
	
	public DocumentException(String message){
		super(message);
		LogUtils.getSingleton().error(message);
	}
}
