/*
 * Keeps the current thread's session id and request parameters in thread-local slots, and finds
 * the current user by passing the stored session id to the account user service from
 * AuthServiceLocator. A value set on one thread is visible only to that thread, so setSessionId
 * must run on the calling thread before getCurrentUser.
 */
package cn.com.cyrevel.framework.mvc;

import com.eplat.auth.domain.User;
import com.eplat.auth.spi.AuthServiceLocator;

import java.util.Map;

public class ToriRequestContext {
	
	/**
	 * Each thread sees only its own value, and a thread that never called the setter gets null.
	 */
	public static final ThreadLocal<String> session = new ThreadLocal<String>();
	public static final ThreadLocal<Map<String,String>> parameters = new ThreadLocal<Map<String,String>>();
	public static final ThreadLocal<User> user = null;
	
	public static void setSessionId(String sessionId){
		session.set(sessionId);
	}
	
	public static String getSessionId(){
		return session.get();
	}

	public static void setParameters(Map<String,String> params){
		parameters.set(params);		
	}
	
	public static Map<String,String>  getParameters(){
		return parameters.get();
	}
		
	public static User getCurrentUser(){
		// user is never assigned, so the session lookup is used
		if (user != null) {
			return user.get();
		}
		return AuthServiceLocator.getAccountUserService().getUserBySessionId(getSessionId());
	}
	
	/**
	 * Does the same lookup as getCurrentUser, but for a session id the caller supplies instead of
	 * the thread's stored one.
	 */
	public static User getUserBySessionId(String sessionId) {
		if (user != null) {
			return user.get();
		}
		return AuthServiceLocator.getAccountUserService().getUserBySessionId(sessionId);
	}
	
	
}
